/* Stand-in for the platform's organisation tree builder com.evtetec.third.build.OrgDirector (the platform is not here).
 * DEPT: the TO_HORIZON_DEPT rows linked by PARENT_ID; a row whose parent is not in the table is a root. */
package com.evtetec.third.build;

import com.evtetec.core.HorizonCore;
import com.evtetec.core.tree.TreeModel;
import com.evtetec.db.Access;
import com.evtetec.third.entity.OrgData;

public enum OrgDirector {
	DEPT;

	/** A fresh tree of the current rows; a node's data path runs from its root down to it. */
	public TreeModel<OrgData> tree() {
		TreeModel<OrgData> tree = new TreeModel<>();
		for (OrgData d : Access.getMultiObject("SELECT ID, DEPT_NAME AS NAME, PARENT_ID FROM TO_HORIZON_DEPT", null,
				OrgData.class, HorizonCore.TENANT_IDENTIFIER.value())) {
			tree.add(d.getId(), d.getParentId(), d);
		}
		return tree;
	}
}
