/*
 * Lookup contract returning FormEvent records for the ids given as varargs.
 */
package com.evtetec.template.form.dao;

import com.evtetec.template.form.entity.FormEvent;

import java.util.List;

public interface IFormEventDao {
	
	public List<FormEvent> getFormEvents(String... ids);

}
