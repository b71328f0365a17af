/*
 * Declares form-data access: reading one record or a list by select statement and row id, and
 * saving values, each against an identified database.
 */
package com.evtetec.template.data.dao;

import java.util.List;
import java.util.Map;

public interface IFormDataDao {
	
	public Map getData(final String selectSql, final String rowId,final String dbIdentifier);
	
	/**
	 * Each string key maps to a list of values; the boolean reports the outcome of the save.
	 */
	public boolean saveData(final Map<String, List<Object>> dataMap,final String dbIdentifier);
	
	public List<Map> getDataList(final String selectSql, final String rowId,final String dbIdentifier);
}
