package com.evtetec.template.data.service;

import com.evtetec.template.form.entity.Form;

import java.util.Map;

/**
 * 表单数据查询接口
 */
public interface IFormQueryDataService {
	/**
	 * 获取页面表单数据。
	 *
	 */
	public Map<String, Object> getFormData(Form form, String dataValue);
}
