/*
 * Carries one field change history record as a plain bean with a getter and setter for each field.
 * The two-argument constructor sets only the form id and data id and leaves the rest null for the
 * caller to fill, while the no-argument constructor leaves every field null.
 */
package com.evtetec.template.form.entity;

/**
 * Field change history record (TF_HORIZON_FIELD_HISTORY).
 */
public class FieldModify {
	private String id;
	/**
	 * The creator and modificator ids sit beside separate name fields, and nothing here keeps an
	 * id and its name in step.
	 */
	private String creator;
	private String creatorName;
	private String modificator;
	private String modificatorName;
	private String dataId;
	private String formId;
	/**
	 * Times are held as strings, and nothing here parses or checks their format.
	 */
	private String modified;
	private String history; //JSON change record
	private String created;
	public FieldModify() {
	}
	public FieldModify(String formId, String dataId) {
		this.formId = formId;
		this.dataId = dataId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getCreatorName() {
		return creatorName;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	public String getModificator() {
		return modificator;
	}
	public void setModificator(String modificator) {
		this.modificator = modificator;
	}
	public String getModificatorName() {
		return modificatorName;
	}
	public void setModificatorName(String modificatorName) {
		this.modificatorName = modificatorName;
	}
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
	}
	public String getHistory() {
		return history;
	}
	public void setHistory(String history) {
		this.history = history;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
}
