/* Stand-in for the platform's user service (reads TO_HORIZON_USER and TO_HORIZON_USER_OWNER; the platform is not here). */
package com.evtetec.platform.org.service.impl;

import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.platform.org.dto.UserDTO;
import com.evtetec.platform.org.entity.User;
import com.evtetec.platform.org.service.IUserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements IUserService {

	@Override
	public List<String> findOwners(String userId) {
		List<String> owners = new ArrayList<>();
		List<?> rows = Access.getMultiMap("SELECT OWNER_ID FROM TO_HORIZON_USER_OWNER WHERE USER_ID=? ORDER BY OWNER_ID",
				Collections.singletonList(userId), HorizonCore.TENANT_IDENTIFIER.value());
		for (Object row : rows) {
			owners.add((String) ((Map<?, ?>) row).get("owner_id"));
		}
		return owners;
	}

	@Override
	public UserDTO getUserById(String userId) {
		return Access.getSingleObject("SELECT ID,NAME,TELEPHONE FROM TO_HORIZON_USER WHERE ID=?",
				Collections.singletonList(userId), UserDTO.class, HorizonCore.TENANT_IDENTIFIER.value());
	}

	@Override
	public List<User> findUserByIds(List<String> ids) {
		return findUsers("ID", ids);
	}

	@Override
	public List<User> findUserByLonginNames(List<String> loginNames) {
		return findUsers("LOGIN_NAME", loginNames);
	}

	private List<User> findUsers(String column, List<String> values) {
		if (values == null || values.isEmpty()) {
			return new ArrayList<>();
		}
		String sql = "SELECT ID,NAME,LOGIN_NAME FROM TO_HORIZON_USER WHERE " + column + " IN ("
				+ String.join(",", Collections.nCopies(values.size(), "?")) + ")";
		return Access.getMultiObject(sql, values, User.class, HorizonCore.TENANT_IDENTIFIER.value());
	}
}
