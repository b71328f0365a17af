package com.evtetec.template.form.service;

import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;

import java.util.List;
import java.util.Map;

/**
 * 表单事件接口
 * 
 * 
 */
public interface IFormEventExecuteService {

	/**
	 * 执行打开表单前事件
	 * 
	 * @param form
	 * @return TRUE 成功，FALSE 失败
	 */
	boolean queryOpenFormEvent(Form form);

	/**
	 * 表单执行提交时事件
	 * 
	 * @param paraMap
	 *            表单事件类型、表单ID、字段名、字段值、标题
	 * @return TRUE 成功，FALSE 失败
	 */
	boolean onSubmitFormEvent(Map<String, String[]> paraMap);

	/**
	 * 表单执行保存时事件
	 * 
	 * @param dataMap
	 *            表单定义ID为Key,Map<String, List<Object>>为Value
	 * @param paraMap
	 *            表单事件类型、表单ID、字段名、字段值、标题
	 * @return
	 */
	boolean querySaveFormEvent(Map<String, Map<String, List<Object>>> dataMap, Map<String, String[]> paraMap);

	/**
	 * 默认值替换
	 * 
	 * @param fieldList
	 * @return
	 */
	boolean defaultValueReplaceFormEvent(List<FormField> fieldList);
}
