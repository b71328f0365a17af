/*
 * Serializable holder for one table related to a form. It stores its own id, the form id, the
 * table id, a database identifier and the rtablename and rfieldname strings, each behind a plain
 * getter and setter with no checks.
 */
package com.evtetec.template.form.entity;

import java.io.Serializable;

/**
 * 描述:表单关联表实体
 */
public class TableRelations implements Serializable {
	/**
	 * Kept constant so that serialized instances still deserialize after recompiling; changing it
	 * breaks reading previously stored bytes.
	 */
	private static final long serialVersionUID = -3394925452004357358L;
	
	private String	id;
	private String	formid;
	private String	rtablename;
	private String	dbidentifier;
	private String	rfieldname;
	private String	tableid;
	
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

	public String getRtablename() {
		return rtablename;
	}

	public void setRtablename(String rtablename) {
		this.rtablename = rtablename;
	}

	public String getRfieldname() {
		return rfieldname;
	}

	public void setRfieldname(String rfieldname) {
		this.rfieldname = rfieldname;
	}

	public String getTableid() {
		return tableid;
	}

	public void setTableid(String tableid) {
		this.tableid = tableid;
	}

	public String getDbidentifier() {
		return dbidentifier;
	}

	public void setDbidentifier(String dbidentifier) {
		this.dbidentifier = dbidentifier;
	}

}
