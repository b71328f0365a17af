/* Stand-in for the platform's role API (reads TO_HORIZON_ROLE and TO_HORIZON_USER_ROLE; the platform is not here). */
package com.evtetec.api.role.impl;

import com.evtetec.api.model.RoleModel;
import com.evtetec.api.role.IRoleApi;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RoleApiImpl implements IRoleApi {

	@Override
	public List<RoleModel> findRolesByUserId(String userId) {
		String sql = "SELECT R.ID,R.ROLE_CODE FROM TO_HORIZON_ROLE R, TO_HORIZON_USER_ROLE UR WHERE UR.ROLE_ID=R.ID AND UR.USER_ID=? ORDER BY R.ROLE_CODE";
		return Access.getMultiObject(sql, Collections.singletonList(userId), RoleModel.class, HorizonCore.TENANT_IDENTIFIER.value());
	}
}
