/*
 * Holds one view column's definition plus its per-request search state. The service derives each
 * column's key from asname, or else from the last dot segment of fieldname, lower-cased. That key
 * is used as the datatables data property, the advanced-search lookup key, the sort-column check
 * and the Excel row lookup.
 */
package com.evtetec.template.view.entity;

import java.io.Serializable;

/**
 * View column (TF_HORIZON_VIEW_FIELD). fieldname and fieldName are two different properties.
 */
public class ViewField implements Serializable {
	private static final long serialVersionUID = -5530290934217468517L;
	private String id;
	private String viewid;
	private Integer fieldOrder;
	private String fieldname; //SQL column expression, column FIELDNAME
	private String fieldName; //caption, column FIELD_NAME
	/**
	 * When non-empty, this replaces the key derived from fieldname.
	 */
	private String asname;
	private Integer display; //0 = visible
	/**
	 * Any non-zero value makes the column sortable; null would throw when unboxed.
	 */
	private Integer orderable;
	/**
	 * "0" gives left alignment and "1" centre; any other value, null included, gives right
	 * alignment.
	 */
	private String align;
	/**
	 * "0" means no width is sent; any other value, null included, is sent as sWidth.
	 */
	private String fieldwidth;
	/**
	 * Only the value 1 marks the column as searchable in the header.
	 */
	private Integer issimplesearch;
	/**
	 * Only fields with value 1 receive a search value and an input type from the request.
	 */
	private Integer isadvancedsearch;
	private String func;
	private String replacetextlist;
	/**
	 * 1 sends replaceRange "row"; any other non-null value sends "cell".
	 */
	private Integer replacerange;
	private String searchValue; //request state from here on
	private Integer fieldInputType = 0; //0 when TF_HORIZON_TABLE_FIELD has no row: LIKE search
	private String selectType;
	private String dictId;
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
	public Integer getFieldOrder() {
		return fieldOrder;
	}
	public void setFieldOrder(Integer fieldOrder) {
		this.fieldOrder = fieldOrder;
	}
	public String getFieldname() {
		return fieldname;
	}
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getAsname() {
		return asname;
	}
	public void setAsname(String asname) {
		this.asname = asname;
	}
	public Integer getDisplay() {
		return display;
	}
	public void setDisplay(Integer display) {
		this.display = display;
	}
	public Integer getOrderable() {
		return orderable;
	}
	public void setOrderable(Integer orderable) {
		this.orderable = orderable;
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public String getFieldwidth() {
		return fieldwidth;
	}
	public void setFieldwidth(String fieldwidth) {
		this.fieldwidth = fieldwidth;
	}
	public Integer getIssimplesearch() {
		return issimplesearch;
	}
	public void setIssimplesearch(Integer issimplesearch) {
		this.issimplesearch = issimplesearch;
	}
	public Integer getIsadvancedsearch() {
		return isadvancedsearch;
	}
	public void setIsadvancedsearch(Integer isadvancedsearch) {
		this.isadvancedsearch = isadvancedsearch;
	}
	public String getFunc() {
		return func;
	}
	public void setFunc(String func) {
		this.func = func;
	}
	public String getReplacetextlist() {
		return replacetextlist;
	}
	public void setReplacetextlist(String replacetextlist) {
		this.replacetextlist = replacetextlist;
	}
	public Integer getReplacerange() {
		return replacerange;
	}
	public void setReplacerange(Integer replacerange) {
		this.replacerange = replacerange;
	}
	public String getSearchValue() {
		return searchValue;
	}
	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}
	public Integer getFieldInputType() {
		return fieldInputType;
	}
	public void setFieldInputType(Integer fieldInputType) {
		this.fieldInputType = fieldInputType;
	}
	public String getSelectType() {
		return selectType;
	}
	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}
	public String getDictId() {
		return dictId;
	}
	public void setDictId(String dictId) {
		this.dictId = dictId;
	}
}
