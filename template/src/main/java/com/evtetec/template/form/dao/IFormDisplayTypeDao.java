/*
 * Lookup contract returning a list of FormDisplayType records; its method takes no filter.
 */
package com.evtetec.template.form.dao;

import com.evtetec.template.form.entity.FormDisplayType;

import java.util.List;

public interface IFormDisplayTypeDao {

	public List<FormDisplayType> getFormDisplayTypes();
}
