package com.evtetec.template.data.service;

import com.evtetec.template.form.entity.Form;

import java.util.List;
import java.util.Map;

/**
 * 表单数据管理接口
 */
public interface IFormDataService {
	/**
	 * 保存表单
	 *
	 * @param paramsMap
	 * @return
	 */
	public Map<String, Object> saveFormData(Map<String, String[]> paramsMap);
	
	/**
	 * 获取子表单数据
	 *
	 * @param form
	 * @param dataValue
	 * @return
	 */
	public List<Map> getSubFormData(Form form, String dataValue);
    
    /**
     * The inner Map<String, List<Object>> has the same shape that the DAO's saveData takes.
     */
    public Map<String, Map<String, List<Object>>> getFormDataAndSql(Map<String, String[]> paramsMap);
}
