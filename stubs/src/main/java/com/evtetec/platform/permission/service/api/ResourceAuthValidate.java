/* Stand-in for the platform's resource permission check com.evtetec.platform.permission.service.api.ResourceAuthValidate
 * (grants in TO_HORIZON_RESOURCE_AUTH; the platform is not here). */
package com.evtetec.platform.permission.service.api;

import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ResourceAuthValidate {

	/** Resource ids granted to the user with the authority code in any of the groups. */
	public static List<String> findUserResourceAuthList(String userId, String authCode, List<String> groupCodes) {
		List<String> ids = new ArrayList<>();
		if (groupCodes == null || groupCodes.isEmpty()) {
			return ids;
		}
		String sql = "SELECT DISTINCT RESOURCE_ID FROM TO_HORIZON_RESOURCE_AUTH WHERE USER_ID=? AND AUTH_CODE=? AND GROUP_CODE IN ("
				+ String.join(",", Collections.nCopies(groupCodes.size(), "?")) + ")";
		List<Object> params = new ArrayList<>();
		params.add(userId);
		params.add(authCode);
		params.addAll(groupCodes);
		for (Object row : Access.getMultiMap(sql, params, HorizonCore.TENANT_IDENTIFIER.value())) {
			ids.add((String) ((Map<?, ?>) row).get("resource_id"));
		}
		return ids;
	}
}
