/*
 * Carries one workflow field permission set as a plain serializable bean. Each field has a
 * matching getter and setter, and no method checks or transforms a value.
 */
package com.evtetec.template.form.entity;

import java.io.Serializable;

/**
 * Workflow field permission set (TF_HORIZON_WORKFORM_FIELDAUTH).
 */
public class FieldAuth implements Serializable {
	/**
	 * Fixes the serialization version id so that serialized instances stay compatible across
	 * recompiles that leave the fields unchanged.
	 */
	private static final long serialVersionUID = 7340919822453171562L;
	private String id;
	private String formid;
	private String tableid;
	private String authName;
	private String authCode;
	private String editfield; //|formid_FIELD| lists
	/**
	 * checkfield, hiddenfield and readfield are plain strings like editfield; nothing here parses
	 * them, so any list format is kept by the code that reads and writes them.
	 */
	private String checkfield;
	private String hiddenfield;
	private String readfield;
	private String authflag;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFormid() {
		return formid;
	}
	public void setFormid(String formid) {
		this.formid = formid;
	}
	public String getTableid() {
		return tableid;
	}
	public void setTableid(String tableid) {
		this.tableid = tableid;
	}
	public String getAuthName() {
		return authName;
	}
	public void setAuthName(String authName) {
		this.authName = authName;
	}
	public String getAuthCode() {
		return authCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	public String getEditfield() {
		return editfield;
	}
	public void setEditfield(String editfield) {
		this.editfield = editfield;
	}
	public String getCheckfield() {
		return checkfield;
	}
	public void setCheckfield(String checkfield) {
		this.checkfield = checkfield;
	}
	public String getHiddenfield() {
		return hiddenfield;
	}
	public void setHiddenfield(String hiddenfield) {
		this.hiddenfield = hiddenfield;
	}
	public String getReadfield() {
		return readfield;
	}
	public void setReadfield(String readfield) {
		this.readfield = readfield;
	}
	public String getAuthflag() {
		return authflag;
	}
	public void setAuthflag(String authflag) {
		this.authflag = authflag;
	}
}
