/*
 * Holds one node of a view's group tree; for grouptype 0 views the service fills groupValue from
 * the request, matching each node by queryGroup.
 */
package com.evtetec.template.view.entity;

import java.io.Serializable;

/**
 * View group tree node (TF_HORIZON_VIEW_GROUP).
 */
public class ViewGroup implements Serializable {
	private static final long serialVersionUID = -1748372952113627094L;
	private String id;
	private String viewid;
	/**
	 * Id of the parent node, which links nodes into the tree.
	 */
	private String parentGroupid;
	private String queryName;
	private String queryGroup; //column expression
	private String defaultorder;
	/**
	 * Overwritten with null when the request lists group values but none for this node's
	 * queryGroup.
	 */
	private String groupValue; //request state
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getViewid() {
		return viewid;
	}
	public void setViewid(String viewid) {
		this.viewid = viewid;
	}
	public String getParentGroupid() {
		return parentGroupid;
	}
	public void setParentGroupid(String parentGroupid) {
		this.parentGroupid = parentGroupid;
	}
	public String getQueryName() {
		return queryName;
	}
	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}
	public String getQueryGroup() {
		return queryGroup;
	}
	public void setQueryGroup(String queryGroup) {
		this.queryGroup = queryGroup;
	}
	public String getDefaultorder() {
		return defaultorder;
	}
	public void setDefaultorder(String defaultorder) {
		this.defaultorder = defaultorder;
	}
	public String getGroupValue() {
		return groupValue;
	}
	public void setGroupValue(String groupValue) {
		this.groupValue = groupValue;
	}
}
