/*
 * Queries TS_HORIZON_DICTIONARY, where child entries point at their parent through PARENT_ID, and
 * also runs free-form SQL taken from a dictionary definition. Each method binds its values as
 * parameters and runs on the current tenant's database. getParamDict decides whether a control's
 * stored value is matched as an entry ID or as a DICT_VALUE, based on the control type and on
 * whether the value is 32 letters or digits.
 */
package com.evtetec.template.common.dao.impl;

import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.common.dao.IDictDao;
import com.evtetec.template.util.FormStaticVar;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * Description: 数据字典数据库访问类<br>
 */
@Repository
public class DictDaoImpl implements IDictDao {

	/**
	 * A column name cannot be bound as a parameter, so getVariDictRelationData accepts only an
	 * identifier made of letters, digits, _, $ or # that does not start with a digit.
	 */
	private static final Pattern COLUMN_NAME_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");

	@Override
	public List<Map<String, String>> getDictsInfoById(String dictId) {
		String sql = "SELECT * FROM TS_HORIZON_DICTIONARY WHERE PARENT_ID = ? AND ACTIVE=1 ORDER BY ORDER_NO";
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(dictId);
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		return Access.getMultiMap(sql, lstConditions, identifier);
	}

	@Override
	public Map<String, String> getSingleDictInfoById(String dictId) {
		String sql = "SELECT * FROM TS_HORIZON_DICTIONARY WHERE ID=?";
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(dictId);
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		return Access.getSingleMap(sql, lstConditions, identifier);
	}

	@Override
	public List<List<String>> getDictsInfoBySQL(String sql) {
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		// Runs the statement exactly as given, with no bound parameters.
		return Access.getMultiList(sql, null, identifier);
	}

	/***
	 * 根据父字典id查询子字段信息
	 * @param id
	 * @return
	 */
	@Override
	public List<Map<String, String>> getLowerDictsById(String id) {
		// Children come back with ID aliased to VALUE and in no set order, unlike
		// getLowerDictsByCode, which returns DICT_VALUE and sorts by ORDER_NO.
		String sql = "SELECT T.ID AS VALUE, T.DICT_NAME AS NAME FROM TS_HORIZON_DICTIONARY T WHERE T.ACTIVE=1 AND T.PARENT_ID = ?";
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(id);
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		return Access.getMultiMap(sql, lstConditions, identifier);
	}

	/***
	 * 根据父字典dict_value查询子字段信息
	 * @param code
	 * @return
	 */
	@Override
	public List<Map<String, String>> getLowerDictsByCode(String code) {
		String sql = "SELECT T.DICT_VALUE AS VALUE, T.DICT_NAME AS NAME FROM TS_HORIZON_DICTIONARY T WHERE " + " T.ACTIVE=1 AND T." + " PARENT_ID=(SELECT ID FROM TS_HORIZON_DICTIONARY WHERE DICT_VALUE=?) ORDER BY ORDER_NO";
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(code);
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		return Access.getMultiMap(sql, lstConditions, identifier);
	}

	@Override
	public List<List<String>> getVariDictRelationData(String param, String connField, String dictSql) {
		// A null column name, or one that is not an identifier, yields an empty list without
		// touching the database.
		if (connField == null || !COLUMN_NAME_PATTERN.matcher(connField.trim()).matches()) {
			return Lists.newArrayList();
		}
		// The definition's SQL becomes derived table A, and only rows whose checked column equals
		// the bound param are kept.
		String sql = "SELECT * FROM ( " + dictSql + ") A WHERE " + connField.trim() + " = ? ";
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(param);
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		return Access.getMultiList(sql, lstConditions, identifier);
	}

	@Override
	public Map<String, String> getParamDict(int type, String param) {
		String sql = null;
		// Example: F_FIELD_SELECT_ID with "male" matches DICT_VALUE, and with a 32-character
		// alphanumeric string it matches ID; F_FIELD_OPTION_ID always matches ID, and any type not
		// listed falls through to DICT_VALUE.
		if (FormStaticVar.F_FIELD_OPTION_ID == type) {
			sql = "SELECT * FROM TS_HORIZON_DICTIONARY WHERE ID = ?";
		} else if ((FormStaticVar.F_FIELD_SELECT_ID == type) && (!param.matches("[a-zA-Z0-9]{32}"))) {// 字典选择框控件
			sql = "SELECT * FROM TS_HORIZON_DICTIONARY WHERE DICT_VALUE = ?";
		} else if (((FormStaticVar.F_FIELD_SELECT_ID == type || FormStaticVar.F_FIELD_SELECT_VALUE == type || FormStaticVar.F_FIELD_OPTION_VALUE == type)) && (param.matches("[a-zA-Z0-9]{32}"))) {
			sql = "SELECT * FROM TS_HORIZON_DICTIONARY WHERE ID = ?";
		} else {
			sql = "SELECT * FROM TS_HORIZON_DICTIONARY WHERE DICT_VALUE = ?";
		}
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(param);
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		return Access.getSingleMap(sql, lstConditions, identifier);
	}

}
