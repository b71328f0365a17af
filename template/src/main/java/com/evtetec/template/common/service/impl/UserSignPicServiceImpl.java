/*
 * Serves a user's signature picture and checks a signing password, both from one TO_HORIZON_USER
 * row read by getUser; getUserSignPic looks up the given user, validSign the signed-in one from
 * HorizonCore.USER_ID.
 */
package com.evtetec.template.common.service.impl;

import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.common.service.IUserSignPicService;

import java.util.List;
import java.util.Map;

/**
 * 用户签名图片服务：签名图片与签章密码取自用户表 TO_HORIZON_USER
 */
public class UserSignPicServiceImpl implements IUserSignPicService {

	private Map<String, Object> getUser(String userId) {
		List<Object> lstConditions = Lists.newArrayList();
		lstConditions.add(userId);
		return Access.getSingleMap("SELECT SIGN_PIC, SIGN_PASSWORD FROM TO_HORIZON_USER WHERE ID = ?",
				lstConditions, HorizonCore.TENANT_IDENTIFIER.value());
	}

	@Override
	public String getUserSignPic(String userId) {
		Map<String, Object> user = getUser(userId);
		// No user or a null picture gives an empty string rather than null.
		return user == null || user.get("sign_pic") == null ? "" : user.get("sign_pic").toString();
	}

	/**
	 * Checks the signing password given for the signed-in user (SignServiceImpl passes the password).
	 */
	@Override
	public boolean validSign(String password) {
		Map<String, Object> user = getUser(HorizonCore.USER_ID.value());
		// Exact, case-sensitive match against the stored text; a null password, a missing user or
		// a null stored value all give false.
		return user != null && password != null && password.equals(user.get("sign_password"));
	}
}
