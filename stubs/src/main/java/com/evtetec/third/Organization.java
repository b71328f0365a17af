/* Stand-in for the platform's organisation queries com.evtetec.third.Organization
 * (TO_HORIZON_USER, TO_HORIZON_DEPT, the owners through IUserService; the platform is not here). */
package com.evtetec.third;

import com.evtetec.core.common.service.SpringContextHolder;
import com.evtetec.db.Access;
import com.evtetec.platform.org.service.IUserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Organization {

	private final String dbIdentifier;

	Organization(String dbIdentifier) {
		this.dbIdentifier = dbIdentifier;
	}

	/** The user's id followed by the ids of the users it acts for, comma-separated. */
	public String getAllUserids(String userId, String unused) {
		List<String> ids = new ArrayList<>();
		ids.add(userId);
		ids.addAll(SpringContextHolder.getBean(IUserService.class).findOwners(userId));
		return String.join(",", ids);
	}

	/** The user's row with keys id, name, login_name, dept_id, telephone; null when unknown. */
	@SuppressWarnings("unchecked")
	public Map<String, String> getUserById(String userId, String tenantIdentifier) {
		return Access.getSingleMap("SELECT ID,NAME,LOGIN_NAME,DEPT_ID,TELEPHONE FROM TO_HORIZON_USER WHERE ID=?",
				Collections.singletonList(userId), tenantIdentifier);
	}

	/** Names for ";"- or ","-separated ids ("U_" user, "D_" department, bare: user, else department), ";"-joined; unknown ids are left out. */
	public String getNameByIds(String ids, String unused) {
		List<String> names = new ArrayList<>();
		for (String id : ids.split("[;,]")) {
			id = id.trim();
			String name = null;
			if (id.startsWith("D_")) {
				name = deptName(id.substring(2));
			} else if (id.startsWith("U_")) {
				name = userName(id.substring(2));
			} else if (!id.isEmpty()) {
				name = userName(id);
				if (name == null) {
					name = deptName(id);
				}
			}
			if (name != null) {
				names.add(name);
			}
		}
		return String.join(";", names);
	}

	private String userName(String id) {
		return value("SELECT NAME FROM TO_HORIZON_USER WHERE ID=?", id, "name");
	}

	private String deptName(String id) {
		return value("SELECT DEPT_NAME FROM TO_HORIZON_DEPT WHERE ID=?", id, "dept_name");
	}

	private String value(String sql, String id, String key) {
		Map<?, ?> row = Access.getSingleMap(sql, Collections.singletonList(id), dbIdentifier);
		return row == null ? null : (String) row.get(key);
	}
}
