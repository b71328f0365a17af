package com.evtetec.template.form.service;

import com.evtetec.template.form.entity.Form;

import java.util.List;

/**
 * Looks up form definitions by id and resolves the absolute template path for a template type.
 */
public interface IFormService {
	/**
	 * 查询表单
	 * @param formId
	 * @return
	 */
	public Form singleForm(String formId);
	
	/**
	 * 查询表单
	 * @param formIds
	 * @return
	 */
	public List<Form> multiForms(String... formIds);
	
	/** 通过form ID，获取FormBody属性
	 * @param formIds
	 * @return
	 */
	public List<Form> getForms(String... formIds);
	
	/**
	 * 获取模板的绝对路径
	 * @param formId
	 * @return
	 */
	public String getFormTemplatePath(String formId);
}
