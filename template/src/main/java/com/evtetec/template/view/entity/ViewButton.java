/*
 * Holds a button's id, owning view and order; getViewInfo keeps a button only if its id appears in
 * the caller's authorised id list.
 */
package com.evtetec.template.view.entity;

import java.io.Serializable;

/**
 * View button (TF_HORIZON_VIEW_BUTTON).
 */
public class ViewButton implements Serializable {
	private static final long serialVersionUID = 6021737450925386317L;
	private String id;
	private String viewid;
	private Integer buttonOrder;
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
	public Integer getButtonOrder() {
		return buttonOrder;
	}
	public void setButtonOrder(Integer buttonOrder) {
		this.buttonOrder = buttonOrder;
	}
}
