package com.evtetec.template.form.service;

import com.google.common.collect.ListMultimap;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormEvent;

import java.util.List;
import java.util.Map;

/**
 * 表单事件业务类
 * 
 * 
 */
public interface IFormEventService {

	/**
	 * 获取指定表单定义ID下的所有表单事件
	 * 
	 * @param formIds
	 *            表单定义ID数组
	 * @return
	 */
	ListMultimap<String, FormEvent> getFormEvents(String... formIds);

	/**
	 * 执行相关表单事件
	 * 
	 * @param eventType
	 *            事件类型
	 * @param paraMap
	 *            表单事件类型、表单ID、字段名、字段值、标题
	 * @param dataMap
	 *            表单定义ID为Key,Map<String, List<Object>>为Value
	 * 
	 * @param form
	 *            表单对象数组
	 * @return
	 */
	boolean[] executeFormEvent(String eventType, Map<String, String[]> paraMap,
			Map<String, Map<String, List<Object>>> dataMap, Form... form);
}
