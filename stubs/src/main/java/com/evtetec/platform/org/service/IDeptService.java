/* Stand-in for the platform's department service interface com.evtetec.platform.org.service.IDeptService (the platform is not here). */
package com.evtetec.platform.org.service;

import com.evtetec.platform.org.entity.Dept;

import java.util.List;

public interface IDeptService {

	List<Dept> findDeptByIds(List<String> ids);
}
