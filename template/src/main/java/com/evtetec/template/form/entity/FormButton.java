/*
 * Serializable data holder for one button on a form. It holds display text, icon, link, alias,
 * ordering and type, the owning form and table ids, and script strings. Each field has only a
 * plain getter and setter, so nothing is checked or computed here.
 */
package com.evtetec.template.form.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 表单按钮实体
 */
public class FormButton implements Serializable {
	
	/**
	 * Pinned so that serialized buttons keep deserializing across recompiles; changing it breaks
	 * reading previously stored bytes.
	 */
	private static final long serialVersionUID = -8020791141423811900L;
	private String id;
	private String buttonHtml; //按钮html
	private String buttonIcon; //按钮图标
	private String buttonLink; //事件
	private String buttonName; //按钮名称
	private String buttonReName; //别名
	/**
	 * Only held here; this class does not sort by it, and null is allowed because the type is
	 * boxed.
	 */
	private Integer buttonOrder;
	private Integer buttonType; //按钮类型
	private String formid; //表单ID
	private String func;
	/**
	 * Unlike Form and FormEvent, this version value is a BigDecimal. Compare it with compareTo
	 * rather than equals, because equals also checks scale: 1.0 and 1 are not equal.
	 */
	private BigDecimal rowversion; //数据版本标识
	private String script;
	private String tableid; //表ID
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getButtonHtml() {
		return buttonHtml;
	}
	public void setButtonHtml(String buttonHtml) {
		this.buttonHtml = buttonHtml;
	}
	public String getButtonIcon() {
		return buttonIcon;
	}
	public void setButtonIcon(String buttonIcon) {
		this.buttonIcon = buttonIcon;
	}
	public String getButtonLink() {
		return buttonLink;
	}
	public void setButtonLink(String buttonLink) {
		this.buttonLink = buttonLink;
	}
	public String getButtonName() {
		return buttonName;
	}
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	public Integer getButtonOrder() {
		return buttonOrder;
	}
	public void setButtonOrder(Integer buttonOrder) {
		this.buttonOrder = buttonOrder;
	}
	public Integer getButtonType() {
		return buttonType;
	}
	public void setButtonType(Integer buttonType) {
		this.buttonType = buttonType;
	}
	public String getFormid() {
		return formid;
	}
	public void setFormid(String formid) {
		this.formid = formid;
	}
	public String getFunc() {
		return func;
	}
	public void setFunc(String func) {
		this.func = func;
	}
	public BigDecimal getRowversion() {
		return rowversion;
	}
	public void setRowversion(BigDecimal rowversion) {
		this.rowversion = rowversion;
	}
	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		this.script = script;
	}
	public String getTableid() {
		return tableid;
	}
	public void setTableid(String tableid) {
		this.tableid = tableid;
	}
	public String getButtonReName() {
		return buttonReName;
	}
	public void setButtonReName(String buttonReName) {
		this.buttonReName = buttonReName;
	}
	
}
