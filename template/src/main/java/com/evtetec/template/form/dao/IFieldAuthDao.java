/*
 * Lookup contract returning FieldAuth records for the ids given as varargs.
 */
package com.evtetec.template.form.dao;

import com.evtetec.template.form.entity.FieldAuth;

import java.util.List;

public interface IFieldAuthDao {

	public List<FieldAuth> getFieldAuths(String... ids);
}
