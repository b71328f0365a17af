/*
 * Holds one input display type as a plain bean. TableFieldDaoImpl indexes these by value with
 * Maps.uniqueIndex, so two types sharing a value make that lookup throw.
 */
package com.evtetec.template.form.entity;

/**
 * Input display type (TF_HORIZON_DISPLAY_TYPE).
 */
public class FormDisplayType {
	private String id;
	private String name;
	private String value; //input type number as text
	private String flag;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
}
