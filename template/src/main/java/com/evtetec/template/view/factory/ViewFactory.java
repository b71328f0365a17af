/*
 * Looks up the view service in the Spring web application context on every call and keeps no
 * cached reference.
 */
package com.evtetec.template.view.factory;

import com.evtetec.template.view.service.IViewService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 视图对象工厂
 *
 */
public class ViewFactory {
	
	private ViewFactory() {
		
	}
	
	public static IViewService getViewService() {
		WebApplicationContext webContext = ContextLoader.getCurrentWebApplicationContext();
		// Needs a root context already loaded and a bean named viewServiceImpl that implements
		// IViewService; otherwise the lookup or cast throws.
		return (IViewService) webContext.getBean("viewServiceImpl");
	}
	
}
