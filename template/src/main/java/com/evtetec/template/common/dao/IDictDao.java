/*
 * Declares dictionary lookups by id, code, raw SQL text or parameter type, returning rows either
 * as keyed maps or as positional string lists.
 */
package com.evtetec.template.common.dao;

import java.util.List;
import java.util.Map;

public interface IDictDao {
	List<Map<String, String>> getDictsInfoById(String dictId);
	Map<String, String> getSingleDictInfoById(String dictId);
	List<List<String>> getDictsInfoBySQL(String dictSql);
	List<Map<String, String>> getLowerDictsById(String id);
	List<Map<String, String>> getLowerDictsByCode(String code);
	List<List<String>> getVariDictRelationData(String param, String connField, String dictSql);
	Map<String,String> getParamDict(int paramType,String param);
}
