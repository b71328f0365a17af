/*
 * Declares loading a view's groups by view id, and querying option rows for a single group.
 */
package com.evtetec.template.view.dao;

import com.evtetec.template.view.entity.ViewGroup;

import java.util.List;
import java.util.Map;

public interface IViewGroupDao {
	public List<ViewGroup> getViewGroupsByViewId(String viewId, String dbIdentifier);
	
	public List<Map> getViewSingleGroupOptions(Map<String,String> param, List<String> viewWherePara);
}
