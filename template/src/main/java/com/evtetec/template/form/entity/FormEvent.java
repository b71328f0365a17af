/*
 * Mutable holder for one event script attached to an object. It stores the object's type and id,
 * the event's name, type and code, a note and a version number, each reachable only through a
 * plain getter and setter.
 */
package com.evtetec.template.form.entity;

public class FormEvent {

	private String id;
	private String objtype;//对象类型
	private String objid;//对象ID
	private String eventname;//事件名
	private String note;
	private String eventcode;//事件代码
	/**
	 * Boxed, so it is null until set, and auto-unboxing an unset value throws
	 * NullPointerException.
	 */
	private Integer rowversion;
	private String eventtype;//事件类型
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjtype() {
		return objtype;
	}

	public void setObjtype(String objtype) {
		this.objtype = objtype;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getEventname() {
		return eventname;
	}

	public void setEventname(String eventname) {
		this.eventname = eventname;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getEventcode() {
		return eventcode;
	}

	public void setEventcode(String eventcode) {
		this.eventcode = eventcode;
	}

	public Integer getRowversion() {
		return rowversion;
	}

	public void setRowversion(Integer rowversion) {
		this.rowversion = rowversion;
	}

	public String getEventtype() {
		return eventtype;
	}

	public void setEventtype(String eventtype) {
		this.eventtype = eventtype;
	}

	
}
