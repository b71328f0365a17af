package com.evtetec.template.form.service;

import com.google.common.collect.ListMultimap;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;

import java.util.List;

/**
 * 表单字段实体定义
 * 
 * 
 */
public interface IFormFieldService {

	/**
	 * 取设置表单字段列表
	 * 
	 * @param forms
	 *            表单对象列表
	 * 
	 * @return ListMultimap<String,FormField>
	 */
	ListMultimap<String, FormField> getFormFields(List<Form> forms);
}
