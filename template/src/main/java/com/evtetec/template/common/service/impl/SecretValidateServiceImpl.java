/*
 * Reads users' secret levels from TO_HORIZON_USER and picks out ids below a required level;
 * findUserIdsByLevel calls getSecretLevelByUserId once per id, so each id costs one query.
 */
package com.evtetec.template.common.service.impl;

import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.common.service.ISecretValidateService;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 密级校验：用户密级取自用户表 TO_HORIZON_USER.SECRET_LEVEL
 */
@Service
public class SecretValidateServiceImpl implements ISecretValidateService {

	@Override
	public int getSecretLevelByUserId(String userId) {
		List<Object> lstConditions = Lists.newArrayList();
		lstConditions.add(userId);
		Map<String, Object> user = Access.getSingleMap("SELECT SECRET_LEVEL FROM TO_HORIZON_USER WHERE ID = ?",
				lstConditions, HorizonCore.TENANT_IDENTIFIER.value());
		// The column is read under the lowercase key; a missing user or a null level counts as 0,
		// and a value must be numeric for the cast.
		return user == null || user.get("secret_level") == null ? 0 : ((Number) user.get("secret_level")).intValue();
	}

	/**
	 * Returns the ids whose secret level is below the given level, the ones to filter out.
	 */
	@Override
	public List<String> findUserIdsByLevel(List<String> ids, int secretLevel) {
		List<String> result = Lists.newArrayList();
		for (String id : ids) {
			// Strictly below: with secretLevel 2, a level-2 user is left out while a level-1 or
			// unknown user is added.
			if (getSecretLevelByUserId(id) < secretLevel) {
				result.add(id);
			}
		}
		return result;
	}
}
