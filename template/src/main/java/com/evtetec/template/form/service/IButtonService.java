package com.evtetec.template.form.service;

import com.google.common.collect.ListMultimap;
import com.evtetec.template.form.entity.FormButton;

/**
 * 按钮实体业务类
 * 
 * 
 */
public interface IButtonService {

	/**
	 * 获取指定表单定义ID下的所有按钮
	 * 
	 * @param formIds
	 *            表单定义ID数组
	 * @return ListMultimap<String,FormButton>
	 */
	ListMultimap<String, FormButton> getFormButtons(String... formIds);
}
