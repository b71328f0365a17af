/*
 * Declares loading a view's fields by view id, and loading table field metadata for view fields
 * grouped by table name.
 */
package com.evtetec.template.view.dao;

import com.google.common.collect.ListMultimap;
import com.evtetec.template.view.entity.ViewField;

import java.util.List;
import java.util.Map;

public interface IViewFieldDao {
	public List<ViewField> getViewFieldsByViewId(String viewId, String dbIdentifier);
	
	public List<Map> getFieldsInfoByTableName(ListMultimap<String, ViewField> tableMap, String dbIdentifier);
}
