/*
 * Reads and deletes opinion records. Per-form opinions live in TZ_OA_OPINION_EXTEND and are read
 * by data ID and column name, ordered by save time; reusable comment texts visible to a user are
 * read from TF_HORIZON_OPINION. Results are mapped to Opinion objects from the current tenant's
 * database.
 */
package com.evtetec.template.common.dao.impl;

import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.common.dao.IOpinionDao;
import com.evtetec.template.common.entity.Opinion;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * Description: 意见库数据库访问类<br>
 */
@Repository
public class OpinionDaoImpl implements IOpinionDao{
	
	@Override
	public List<Opinion> getOpinion(String dataId, String... fieldName) {
		// With no field names, no query is run and an empty list is returned.
		if (fieldName == null || fieldName.length == 0) return Lists.newArrayList();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ID, DATA_ID, COLUMN_NAME, OPINION_TEXT, OPINION_TYPE, OPINION_PICTURE_ID,");
		builder.append(" USER_ID, USER_NAME, SAVE_TIME, ATTACHMENT_ID, ATTACHMENT_NAME, STATUS ");
		builder.append(" FROM TZ_OA_OPINION_EXTEND");
		builder.append(" WHERE DATA_ID = ?");
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(dataId);
		if(fieldName.length == 1){
			builder.append("  AND COLUMN_NAME= ?");
			lstConditions.add(fieldName[0]);
		}else if(fieldName.length > 1){
			// One placeholder is added per name; e.g. ("a","b") builds COLUMN_NAME IN (?,?) with
			// conditions [dataId, a, b], and the trailing comma is removed before the list is
			// closed.
			builder.append(" AND COLUMN_NAME IN (");
			for (String clm : fieldName) {
				builder.append("?").append(",");
				lstConditions.add(clm);
			}
			builder.deleteCharAt(builder.lastIndexOf(","));
			builder.append(")");
		}
		builder.append(" ORDER BY SAVE_TIME");
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		return Access.getMultiObject(builder.toString(), lstConditions, Opinion.class,
				identifier);
	}

	@Override
	public List<Opinion> getCustomOpinion(String userId) {
		// Rows with no owner, or with owner 'public', are shared with every user; USERID is
		// aliased to USER_ID so it maps onto Opinion.
		String opinionSql = "SELECT ID, COMMENTS ,USERID as USER_ID FROM  TF_HORIZON_OPINION WHERE USERID IS NULL OR USERID='public' OR USERID = ?";
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(userId);
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		return Access.getMultiObject(opinionSql, lstConditions, Opinion.class,
				identifier);
	}

	@Override
	public boolean deleteOpinion(String opinionId) {
		// Deletes from the same extended table that getOpinion reads.
		String sql = "DELETE FROM TZ_OA_OPINION_EXTEND WHERE ID=?";
		List<String> lstConditions = Lists.newArrayList();
		lstConditions.add(opinionId);
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		return Access.executeUpdate(sql, lstConditions, identifier);
	}

}
