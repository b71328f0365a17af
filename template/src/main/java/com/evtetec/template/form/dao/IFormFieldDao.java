/*
 * Lookup contract keyed by varargs ids, returning FormField entities, default-auth rows as string
 * maps, and graphic fields as raw maps.
 */
package com.evtetec.template.form.dao;

import com.evtetec.template.form.entity.FormField;

import java.util.List;
import java.util.Map;

public interface IFormFieldDao {
	
	public List<FormField> getFormFields(String... ids);
	
	public List<Map<String, String>> getFieldDefaultAuths(String... ids);
	
	public List<Map> getGraphicFields(String... ids);

}
