/*
 * Lookup contract for FormButton records: one by id, or several by varargs ids.
 */
package com.evtetec.template.form.dao;

import com.evtetec.template.form.entity.FormButton;

import java.util.List;

public interface IButtonDao {

	public FormButton getFormButton(String id);
	
	public List<FormButton> getFormButtons(String... ids);
}
