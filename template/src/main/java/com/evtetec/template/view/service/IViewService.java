package com.evtetec.template.view.service;

import com.evtetec.template.view.entity.View;

import java.util.List;
import java.util.Map;

/**
 * 视图服务接口
 */
public interface IViewService {

	/**
	 * 根据视图id返回视图对象
	 * @param viewId 视图id
	 * @return View 视图对象
	 */
	View getView(String viewId);
	
	/**
	 * 获取视图信息
	 * 
	 * @param viewId 视图id
	 * @param authButtonList 具有权限的按钮List
	 * @return String
	 */
	String getViewInfo(String viewId, List<String> authButtonList);

	/**
	 * 获取视图模板地址
	 * 
	 * @param viewId 视图id
	 * @return String
	 */
	String getViewTemplatePath(String viewId);

	/**
	 * 获取视图数据
	 * 
	 * @param param 参数集
	 * @return String
	 */
	String getViewDataInfo(Map<String, Object> param);

	/**
	 * 获取视图单分组下拉列表
	 * 
	 * @param param 参数集
	 * @return String
	 */
	String getViewSingleGroupOptions(Map<String, String[]> param);

	/**
	 * 获取视图多分组下拉列表
	 * 
	 * @param param 参数集
	 * @return String
	 */
	String getViewMultipleGroupOptions(Map<String, String[]> param);

	/**
	 * 删除数据
	 * 
	 * @param param 参数集
	 * @return String
	 */
	String deleteData(Map<String, String> param);

	/**
	 * 视图页面导出报表
	 * 
	 * @param param 参数集
	 * @return Map<String,Object>
	 */
	Map<String, Object> getViewExportExcelData(Map<String, String[]> param);

}
