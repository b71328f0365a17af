/* Stand-in for the platform's role API com.evtetec.api.role.IRoleApi (the platform is not here). */
package com.evtetec.api.role;

import com.evtetec.api.model.RoleModel;

import java.util.List;

public interface IRoleApi {

	List<RoleModel> findRolesByUserId(String userId);
}
