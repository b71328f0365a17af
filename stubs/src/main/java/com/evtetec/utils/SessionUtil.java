/* Stand-in for the platform's session helper com.evtetec.utils.SessionUtil (the platform is not here). */
package com.evtetec.utils;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SessionUtil {

	/** The session of the request bound to this thread (created if needed), or null outside a request. */
	public static HttpSession getSession() {
		RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
		return attrs instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attrs).getRequest().getSession() : null;
	}

	public static Object getAttribute(HttpSession session, String name) {
		return session == null ? null : session.getAttribute(name);
	}

	public static void setAttribute(HttpSession session, String name, Object value) {
		session.setAttribute(name, value);
	}
}
