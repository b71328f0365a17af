/*
 * Lookup contract that returns the HTML code string for one id.
 */
package com.evtetec.template.form.dao;

public interface IFormHtmlDao {

	public String getHtmlCode(String id);
}
