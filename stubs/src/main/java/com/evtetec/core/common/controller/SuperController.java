/* Stand-in for the platform's controller base class com.evtetec.core.common.controller.SuperController (the platform is not here). */
package com.evtetec.core.common.controller;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import com.evtetec.utils.json.JsonUtil;

public abstract class SuperController {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/** Spring injects a proxy that reaches the current request of each thread. */
	@Autowired
	protected HttpServletRequest req;

	/** The object as JSON text; callers return or print it themselves. */
	protected String renderJson(Object obj) {
		return JsonUtil.toJson(obj);
	}
}
