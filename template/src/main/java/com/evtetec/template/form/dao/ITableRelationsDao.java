/*
 * Lookup contract returning TableRelations records for the ids given as varargs.
 */
package com.evtetec.template.form.dao;

import com.evtetec.template.form.entity.TableRelations;

import java.util.List;

public interface ITableRelationsDao {

	public List<TableRelations> getTableRelations(String... ids);
}
