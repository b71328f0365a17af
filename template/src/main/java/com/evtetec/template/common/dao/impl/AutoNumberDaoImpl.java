/*
 * Reads numbering rules from TF_HORIZON_NUMBER_FORMAT and keeps, in TF_HORIZON_NUMBER_MAX, the end
 * of the latest batch of sequence numbers for each rule and expanded pattern. Every statement
 * binds its values as parameters and runs on the current tenant's database, named by
 * HorizonCore.TENANT_IDENTIFIER. updateSerialNumberMax first looks up the existing maximum row,
 * then updates that row or inserts a new one when none exists.
 */
package com.evtetec.template.common.dao.impl;

import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.common.dao.IAutoNumberDao;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 表单自动编码数据库访问类
 */
@Repository
public class AutoNumberDaoImpl implements IAutoNumberDao {

	@Override
	public Map<String, Object> getSerialNumberInfo(String serialNoId) {
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		String serialNoSql = "SELECT ID, SERIAL_NO, SERIAL_NAME, SERIAL_STYLE, SERIALLENGTH, FIELDMAP, NOTE, TABLENAME, ROWVERSION FROM TF_HORIZON_NUMBER_FORMAT "
				+ " WHERE ID = ?";
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(serialNoId);
		return Access.getSingleMap(serialNoSql, lstConditions, identifier);
	}

	@Override
	public Map<String, String> getMaxSerialNumberInfo(String serialNo, String serialNoId) {
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		// SERIALKEY holds the expanded pattern and SERIALNO the rule ID, so a changed pattern
		// under the same rule gets its own row and its own maximum.
		String maxSql = "SELECT ID, SERIALKEY, MAXNO, SERIALNO FROM TF_HORIZON_NUMBER_MAX WHERE SERIALKEY=? AND SERIALNO = ?";
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(serialNo);
		lstConditions.add(serialNoId);
		return Access.getSingleMap(maxSql, lstConditions, identifier);
	}

	@Override
	public boolean updateSerialNumberMax(int endNo, String serialNo, String serialNoId) {
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		Map<String, String> maxSerialNumber = getMaxSerialNumberInfo(serialNo, serialNoId);
		String exeSql = null;
		List lstConditions = Lists.newArrayList();
		if (null != maxSerialNumber && !maxSerialNumber.isEmpty()) {
			exeSql = "UPDATE TF_HORIZON_NUMBER_MAX SET MAXNO=? WHERE SERIALKEY=? AND SERIALNO=?";
		} else {
			exeSql = "INSERT INTO TF_HORIZON_NUMBER_MAX (ID, MAXNO, SERIALKEY, SERIALNO) VALUES (?, ?, ?, ?)";
			// The generated ID is added first only for INSERT, so the three shared appends below
			// line up with MAXNO, SERIALKEY, SERIALNO in both statements.
			lstConditions.add(Access.getUUID());
		}
		lstConditions.add(endNo);
		lstConditions.add(serialNo);
		lstConditions.add(serialNoId);
		return Access.executeUpdate(exeSql, lstConditions,identifier);
	}

}
