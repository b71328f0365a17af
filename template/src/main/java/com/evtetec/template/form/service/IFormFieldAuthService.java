package com.evtetec.template.form.service;

import com.google.common.collect.ListMultimap;
import com.evtetec.template.form.entity.FieldAuth;
import com.evtetec.template.form.entity.Form;

/**
 * 字段授权业务类
 * 
 * 
 */
public interface IFormFieldAuthService {

	/**
	 * 获取指定表单定义ID下的所有授权字段
	 * 
	 * @param formIds
	 *            表单定义ID数组
	 * @return ListMultimap<String,FieldAuth>
	 */
	ListMultimap<String, FieldAuth> getFieldAuths(String... formIds);

	/**
	 * 替换表单授权字段
	 * 
	 * @param form
	 * @param authId
	 *            授权字段，此对象包含编辑字段、可读字段、隐藏字段
	 */
	void setWorkflowFormFieldAuth(final Form form, final String authId);
}
