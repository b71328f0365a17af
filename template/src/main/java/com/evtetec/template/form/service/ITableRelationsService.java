package com.evtetec.template.form.service;

import com.evtetec.template.form.entity.TableRelations;

import java.util.List;
import java.util.Map;

/**
 * 表间关系业务类
 * 
 * 
 */
public interface ITableRelationsService {

	/**
	 * 获取指定表单定义ID下的所有表间关系
	 * 
	 * @param formId
	 *            表单定义ID数组
	 * @return Map<String, List<TableRelations>>
	 */
	Map<String, List<TableRelations>> getTableRelations(String... formId);
}
