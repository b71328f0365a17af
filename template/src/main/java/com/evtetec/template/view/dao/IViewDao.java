/*
 * Declares data access for views: loading a view by id and tenant, mapping a view id to template
 * paths, reading view data, and deleting data.
 */
package com.evtetec.template.view.dao;

import com.evtetec.template.view.entity.View;
import com.evtetec.template.view.entity.ViewData;

import java.util.List;
import java.util.Map;

public interface IViewDao {
	View getViewById(String id, String tenantIdentifier);
	
	Map<String, String> getViewTemplatePath(String viewId);
	
	ViewData getViewData(View view);
	
	ViewData getViewDataForExcel(View view);

    boolean deleteData(Map<String, List<String>> paraMap, String dbIdentifier);
}
