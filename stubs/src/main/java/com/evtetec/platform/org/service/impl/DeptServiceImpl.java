/* Stand-in for the platform's department service (reads TO_HORIZON_DEPT; the platform is not here). */
package com.evtetec.platform.org.service.impl;

import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.platform.org.entity.Dept;
import com.evtetec.platform.org.service.IDeptService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DeptServiceImpl implements IDeptService {

	@Override
	public List<Dept> findDeptByIds(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<>();
		}
		String sql = "SELECT ID,DEPT_NAME FROM TO_HORIZON_DEPT WHERE ID IN (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
		return Access.getMultiObject(sql, ids, Dept.class, HorizonCore.TENANT_IDENTIFIER.value());
	}
}
