/*
 * Reads a view's button rows from TF_HORIZON_VIEW_BUTTON through Access and maps each row to a
 * ViewButton, in the given database.
 */
package com.evtetec.template.view.dao.impl;

import com.google.common.collect.Lists;
import com.evtetec.db.Access;
import com.evtetec.template.view.dao.IViewButtonDao;
import com.evtetec.template.view.entity.ViewButton;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ViewButtonDaoImpl implements IViewButtonDao {

	@Override
	public List<ViewButton> getViewButtonsByViewId(String viewId, String dbIdentifier) {
		// Rows come back sorted by BUTTON_ORDER; the view id is bound as the only positional
		// parameter.
		String sql = "SELECT * FROM TF_HORIZON_VIEW_BUTTON WHERE VIEWID=? ORDER BY BUTTON_ORDER";
		List<String> list = Lists.newArrayList();
		list.add(viewId);
		return Access.getMultiObject(sql, list, ViewButton.class, dbIdentifier);
	}

}
