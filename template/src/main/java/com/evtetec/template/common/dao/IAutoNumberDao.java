/*
 * Declares serial-number storage access: read a template's settings and current maximum by id, and
 * record a new end number.
 */
package com.evtetec.template.common.dao;

import java.util.Map;

public interface IAutoNumberDao {
	Map<String, Object> getSerialNumberInfo(String serialNoId);
	
	public Map<String, String> getMaxSerialNumberInfo(String serialNo, String serialNoId);
	
	public boolean updateSerialNumberMax(int endNo, String serialNo, String serialNoId);
}
