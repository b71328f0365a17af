/*
 * Declares serial-number operations keyed by template id: produce a number, save its state, read
 * settings, and reset.
 */
package com.evtetec.template.common.service;

import java.util.Map;

public interface IAutoNumberService {
	
	/**
	 * 根据模板ID获取流水号
	 */
	public String getSerialNumbers(String serialNoId);
	
	/**
	 * 传入模板ID，保存流水号相关数据
	 *@param serialNoId
	 */
	public boolean setSerialNumbers(String serialNoId);
	
	public Map<String, Object> getSerialNumberInfo(String serialNoId);
	
	public boolean resetSerialNumber(String serialNoId);
}
