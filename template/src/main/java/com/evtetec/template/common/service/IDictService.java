package com.evtetec.template.common.service;

import java.util.List;
import java.util.Map;

/**
 * 字典Service服务接口
 */
public interface IDictService {

	/**
	 * 根据数据字典获取数据字典列表
	 * 
	 * @param dictId
	 *            数据字典项Id
	 * @param def
	 *            参数
	 * @param type
	 *            数据字典查询列表类型
	 * @return 数据字典项列表
	 */
	List<Map<String, String>> getDictInfo(String dictId, String def, String type);

	/**
	 * 根据数据字典ID获取数据字典明细项目
	 * 
	 * @param dictId
	 *            数据字典项Id
	 * @return 数据字典项列表
	 */
	Map<String, String> getSingleDictInfoById(String dictId);

	/**
	 * 获取关联数据
	 * 
	 * @param param
	 *            关联控件参数
	 * @param type
	 *            被关联控件类型
	 * @param dictId
	 *            字典Id
	 * @param connField
	 *            关联字段
	 * @return 关联数据
	 */
	String getRelationData(List<String> param, String type, String dictId, String connField);

}
