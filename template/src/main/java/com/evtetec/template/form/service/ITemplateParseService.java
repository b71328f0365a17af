package com.evtetec.template.form.service;

import java.util.Map;

/**
 * 模板解析
 *
 */
public interface ITemplateParseService {
	/** 通过formid把html形式的表单解析成模板，将动态数据和表单结构生成自定义格式模板
	 * @param formId
	 * @param dataMap
	 * @param isFlow
	 * @return template
	 */
	public String parse(String formId, Map<String, Object> dataMap,boolean isFlow);
}
