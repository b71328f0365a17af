package com.evtetec.template.form.service;

import com.evtetec.template.form.entity.FieldModify;

import java.util.List;
import java.util.Map;

/**
 * 表单历史版本服务
 * 
 */
public interface IFormFieldModifyService {
	/**
	 * 保存表单字段历史修改记录
	 * 
	 * @param modifys
	 */
	public void save(final List<FieldModify> modifys);
	/**
     * 保存表单字段历史修改记录
     * 
     * @param formId
     * @param dataId
     * @param historyJson
     */
    public void save(final String formId,final String dataId,final String historyJson);
    
    /**
     * 保存表单字段历史修改记录
     * @param paraMap
     */
    public Map<String, Map<String, List<Object>>> save(Map<String, String[]> paraMap);
	/**
	 * 查询表单字段历史修改记录集合
	 * 
	 * @param historys
	 * @return
	 */
	public List<FieldModify> findModifys(final List<FieldModify> historys);
	
	/**
	 * 判断是否开启了历史记录功能
	 * @return
	 */
	public boolean isOpen();
}
