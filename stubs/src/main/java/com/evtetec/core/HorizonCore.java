/* Stand-in for the platform's current-user/web-app values com.evtetec.core.HorizonCore (the platform is not here).
 * The signed-in user comes from the user.* / tenant.* settings (sign-in is not rebuilt); the paths from the running web app. */
package com.evtetec.core;

import java.io.File;

import javax.servlet.ServletContext;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.evtetec.profile.AppConfig;

public enum HorizonCore {

	USER_ID("user.id"), USER_NAME("user.userName"), LOGIN_NAME("user.loginName"), DEPT_ID("user.deptId"),
	DEPT_NAME("user.deptName"), TENANT_CODE("tenant.code"), TENANT_IDENTIFIER("tenant.identifier"),
	/** The web app's context path ("" outside one). */
	CONTEXT_PATH(null),
	/** The web app root on disk, ending with a separator ("" when unknown). */
	PROJECT_PATH(null);

	private final String key;

	HorizonCore(String key) {
		this.key = key;
	}

	public String value() {
		if (key != null) {
			return AppConfig.get("horizon", key);
		}
		ServletContext sc = servletContext();
		if (this == CONTEXT_PATH) {
			return sc == null ? "" : sc.getContextPath();
		}
		String root = sc == null ? null : sc.getRealPath("/");
		if (root == null) {
			return "";
		}
		return root.endsWith("/") || root.endsWith(File.separator) ? root : root + File.separator;
	}

	/** The current request's ServletContext, else the root web application context's. */
	private static ServletContext servletContext() {
		RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
		if (attrs instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) attrs).getRequest().getServletContext();
		}
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		return wac == null ? null : wac.getServletContext();
	}
}
