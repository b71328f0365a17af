/*
 * Lookup contract returning FormField entities for the table names given as varargs.
 */
package com.evtetec.template.form.dao;

import com.evtetec.template.form.entity.FormField;

import java.util.List;

public interface ITableFieldDao {

	public List<FormField> getTableFields(String... tableNames);
}
