/*
 * Serializable data holder for one form definition. It carries the form's identity and flags, the
 * backing table and database identifier, free-form HTML, window and print settings, and the child
 * lists of fields, field permissions, buttons, related tables and events. Every method is a plain
 * getter or setter: none validates, copies or derives a value. Callers can therefore fill and read
 * it in any order, and unset members stay null. The one exception is checkUserSecretLevel, which
 * starts as true.
 */
package com.evtetec.template.form.entity;

import java.io.Serializable;
import java.util.List;

public class Form implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after recompiling; changing it makes
	 * previously serialized Form bytes fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 526479863378753795L;
	

    private String id; //表单主键
	private String formName; //表单名称
	private String formNo; //表单编号
	/**
	 * The flag fields are boxed Integers, so null means unset; unboxing one to int, for example in
	 * a comparison, throws NullPointerException when it was never set.
	 */
	private Integer isflow; //是否流程表单
	private Integer issavelocal; //是否保存到本地
	private Integer issubform; //是否子表单
	private String jsscript;
	private String note; //备注
	private String openpath;
	private Integer rowversion; //数据版本标识
	private Integer savexsl;
	private String tableid; //表ID
	private Integer usehtml;
	
	/**
	 * The child lists are stored and returned as the same references, so adding to a list obtained
	 * from a getter changes this form directly; null stays null until a setter is called.
	 */
	private List<FormField> formFields;
	/**
	 * The accessors share this spelling, so the JavaBeans property name is fromFieldsAuth, not
	 * formFieldsAuth.
	 */
	private List<FieldAuth> fromFieldsAuth;
	private List<FormButton> formButtons;
	/**
	 * The only member with a default: a new Form reports true until setCheckUserSecretLevel(false)
	 * is called.
	 */
	private boolean checkUserSecretLevel=true;
	
	private String tablename; //表单对应的表名
	private String dbidentifier; //数据库标识
	private List<TableRelations> tableRelations;
	private String dataid; //生成的dataid
	
	private String htmlCode;//自由表单内容
	
	private List<FormEvent> formEvents;
	
	private String flowformno;
	
	private String width; //窗口宽度
	private String height;	//窗口高度
	private String filename;	//文件名
	private String printstyle; //打印样式
	private String serverpath; //服务器路径
	
	
	

	public String getDataid() {
		return dataid;
	}

	public void setDataid(String dataid) {
		this.dataid = dataid;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getFormNo() {
		return formNo;
	}

	public void setFormNo(String formNo) {
		this.formNo = formNo;
	}

	public Integer getIsflow() {
		return isflow;
	}

	public void setIsflow(Integer isflow) {
		this.isflow = isflow;
	}

	public Integer getIssavelocal() {
		return issavelocal;
	}

	public void setIssavelocal(Integer issavelocal) {
		this.issavelocal = issavelocal;
	}

	public Integer getIssubform() {
		return issubform;
	}

	public void setIssubform(Integer issubform) {
		this.issubform = issubform;
	}

	public String getJsscript() {
		return jsscript;
	}

	public void setJsscript(String jsscript) {
		this.jsscript = jsscript;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getOpenpath() {
		return openpath;
	}

	public void setOpenpath(String openpath) {
		this.openpath = openpath;
	}

	public Integer getRowversion() {
		return rowversion;
	}

	public void setRowversion(Integer rowversion) {
		this.rowversion = rowversion;
	}

	public Integer getSavexsl() {
		return savexsl;
	}

	public void setSavexsl(Integer savexsl) {
		this.savexsl = savexsl;
	}

	public String getTableid() {
		return tableid;
	}

	public void setTableid(String tableid) {
		this.tableid = tableid;
	}

	public Integer getUsehtml() {
		return usehtml;
	}

	public void setUsehtml(Integer usehtml) {
		this.usehtml = usehtml;
	}

	/**
	 * SubForm overrides this getter and its setter with its own field, so on a SubForm instance
	 * these Form accessors and the field behind them are bypassed.
	 */
	public List<FormField> getFormFields() {
		return formFields;
	}

	public void setFormFields(List<FormField> formFields) {
		this.formFields = formFields;
	}

	public List<FieldAuth> getFromFieldsAuth() {
		return fromFieldsAuth;
	}

	public void setFromFieldsAuth(List<FieldAuth> fromFieldsAuth) {
		this.fromFieldsAuth = fromFieldsAuth;
	}

	public List<FormButton> getFormButtons() {
		return formButtons;
	}

	public void setFormButtons(List<FormButton> formButtons) {
		this.formButtons = formButtons;
	}

	public String getHtmlCode() {
		return htmlCode;
	}

	public void setHtmlCode(String htmlCode) {
		this.htmlCode = htmlCode;
	}

	public List<TableRelations> getTableRelations() {
		return tableRelations;
	}

	public void setTableRelations(List<TableRelations> tableRelations) {
		this.tableRelations = tableRelations;
	}

	public List<FormEvent> getFormEvents() {
		return formEvents;
	}

	public void setFormEvents(List<FormEvent> formEvents) {
		this.formEvents = formEvents;
	}

	public String getFlowformno() {
		return flowformno;
	}

	public void setFlowformno(String flowformno) {
		this.flowformno = flowformno;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPrintstyle() {
		return printstyle;
	}

	public void setPrintstyle(String printstyle) {
		this.printstyle = printstyle;
	}

	public String getServerpath() {
		return serverpath;
	}

	public void setServerpath(String serverpath) {
		this.serverpath = serverpath;
	}

	public String getDbidentifier() {
		return dbidentifier;
	}

	public void setDbidentifier(String dbidentifier) {
		this.dbidentifier = dbidentifier;
	}

	/**
	 * Uses the get prefix rather than is for a primitive boolean; JavaBeans introspection accepts
	 * both, so the property name is still checkUserSecretLevel.
	 */
	public boolean getCheckUserSecretLevel() {
		return checkUserSecretLevel;
	}

	public void setCheckUserSecretLevel(boolean checkUserSecretLevel) {
		this.checkUserSecretLevel = checkUserSecretLevel;
	}

	
	
}
