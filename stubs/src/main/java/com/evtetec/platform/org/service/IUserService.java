/* Stand-in for the platform's user service interface com.evtetec.platform.org.service.IUserService (the platform is not here). */
package com.evtetec.platform.org.service;

import com.evtetec.platform.org.dto.UserDTO;
import com.evtetec.platform.org.entity.User;

import java.util.List;

public interface IUserService {

	/** Ids of the users this user acts for (TO_HORIZON_USER_OWNER). */
	List<String> findOwners(String userId);

	UserDTO getUserById(String userId);

	List<User> findUserByIds(List<String> ids);

	List<User> findUserByLonginNames(List<String> loginNames);
}
