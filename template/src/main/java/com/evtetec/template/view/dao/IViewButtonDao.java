/*
 * Declares loading a view's buttons by view id from a named database.
 */
package com.evtetec.template.view.dao;

import com.evtetec.template.view.entity.ViewButton;

import java.util.List;

public interface IViewButtonDao {
	public List<ViewButton> getViewButtonsByViewId(String viewId, String dbIdentifier);
}
