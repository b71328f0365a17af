package com.evtetec.template.form.service;

import java.util.List;
import java.util.Map;

public interface IFlowFormService {
	/**
	 * Builds rendered bodies, scripts and form objects from a list of workflow form descriptors.
	 */
	Map<String, Object> getAnalysisFlowForm(List<Map<String, String>> flowForms);

	/**
	 * 获取工作流表单及Sql
	 * 
	 * @param paraMap
	 *            表单参数
	 * @return Map<String, Map<String, List<Object>>> sql语句
	 */
	Map<String, Map<String, List<Object>>> getFormDataAndSql(Map<String, String[]> paraMap);

}
