/*
 * Lets code that Spring does not manage reach two service beans by looking each up by bean name in
 * the current web application context. Call these getters only while a web application context is
 * running.
 */
package com.evtetec.template.form.factory;

import com.evtetec.template.common.service.IAutoNumberService;
import com.evtetec.template.form.service.IFormService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 获取 Service 工厂类
 * 
 * 
 */
public class FormFactory {

	/**
	 * The private constructor keeps callers on the static getters.
	 */
	private FormFactory() {
	}

	/**
	 * 表单处理 Service
	 * 
	 * @return IFormService
	 */
	public static IFormService getFormService() {
		WebApplicationContext webContext = ContextLoader.getCurrentWebApplicationContext();
		// The lookup is by bean name, so if the bean is renamed this fails at runtime, not at
		// compile time.
		return (IFormService) webContext.getBean("formServiceImpl");
	}

	/**
	 * 流水号获取 Service
	 * 
	 * @return IAutoNumberService
	 */
	public static IAutoNumberService getAutoNumberService() {
		WebApplicationContext webContext = ContextLoader.getCurrentWebApplicationContext();
		return (IAutoNumberService) webContext.getBean("autoNumberServiceImpl");
	}
}
