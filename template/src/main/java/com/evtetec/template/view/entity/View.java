/*
 * Holds one list view's stored definition together with the state of the current request. The
 * service reads the definition fields, then writes paging, search, sort, group and export values
 * onto the same object before the data query reads them. Related fields, buttons and groups hang
 * off the view as lists.
 */
package com.evtetec.template.view.entity;

import java.io.Serializable;
import java.util.List;

/**
 * List view definition (TF_HORIZON_VIEW) with its fields, buttons and groups, plus per-request state.
 */
public class View implements Serializable {
	private static final long serialVersionUID = 3317214625873054101L;
	private String id;
	private String viewName; //视图名称
	private String filename; //template id
	private String viewFrom; //SQL FROM fragment
	private String viewWhere;
	private String viewOrder;
	private String viewGroup;
	private String viewCheckbox;
	/**
	 * The service compares this with 1 to enable simple and advanced search; a null value would
	 * throw when unboxed.
	 */
	private Integer enablequery;
	private Integer linenum; //page size, -1 = all
	private Integer grouptype; //1 single group, 0 group tree
	/**
	 * Semicolon-separated field names. For each name the service reads the request parameter name
	 * + "_group".
	 */
	private String groupfield;
	private String filteflag; //"1" = DISTINCT
	private String checktype; //"1" = cache
	private String jsscript;
	private String dbidentifier;
	/**
	 * One-based page number, derived as iDisplayStart / iDisplayLength + 1.
	 */
	private Integer pageStart; //request state from here on
	/**
	 * The "_group" values for each name in groupfield, joined with ';' in the same order.
	 */
	private String groupFieldValue;
	/**
	 * Set only when sSearch is non-empty; in that case per-column search values are not read at
	 * all.
	 */
	private String simpleSearch;
	/**
	 * Set only when the requested column matches a field's key, case-insensitively: asname, or
	 * else the last dot segment of fieldname.
	 */
	private String sortColumn;
	/**
	 * Only "asc" or "desc" in any case is stored; any other value leaves this unchanged.
	 */
	private String sortType;
	/**
	 * Filled only on the Excel export path, from the dataIds request parameter.
	 */
	private String viewExportExcelIds;
	private List<String> viewFromPara; //values of the ? marks the request's |param| tokens became, per fragment
	private List<String> viewWherePara;
	private List<String> viewOrderPara;
	private List<String> viewGroupPara;
	/**
	 * Field order here sets the column order of the datatables header and of the Excel export.
	 */
	private List<ViewField> viewFields;
	/**
	 * getViewInfo removes unauthorised buttons from this list in place, or sets it to null when no
	 * authorised ids are given.
	 */
	private List<ViewButton> viewButtons;
	/**
	 * Used when grouptype is 0; each group's groupValue is refilled per request.
	 */
	private List<ViewGroup> viewGroups;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getViewName() {
		return viewName;
	}
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getViewFrom() {
		return viewFrom;
	}
	public void setViewFrom(String viewFrom) {
		this.viewFrom = viewFrom;
	}
	public String getViewWhere() {
		return viewWhere;
	}
	public void setViewWhere(String viewWhere) {
		this.viewWhere = viewWhere;
	}
	public String getViewOrder() {
		return viewOrder;
	}
	public void setViewOrder(String viewOrder) {
		this.viewOrder = viewOrder;
	}
	public String getViewGroup() {
		return viewGroup;
	}
	public void setViewGroup(String viewGroup) {
		this.viewGroup = viewGroup;
	}
	public String getViewCheckbox() {
		return viewCheckbox;
	}
	public void setViewCheckbox(String viewCheckbox) {
		this.viewCheckbox = viewCheckbox;
	}
	public Integer getEnablequery() {
		return enablequery;
	}
	public void setEnablequery(Integer enablequery) {
		this.enablequery = enablequery;
	}
	public Integer getLinenum() {
		return linenum;
	}
	public void setLinenum(Integer linenum) {
		this.linenum = linenum;
	}
	public Integer getGrouptype() {
		return grouptype;
	}
	public void setGrouptype(Integer grouptype) {
		this.grouptype = grouptype;
	}
	public String getGroupfield() {
		return groupfield;
	}
	public void setGroupfield(String groupfield) {
		this.groupfield = groupfield;
	}
	public String getFilteflag() {
		return filteflag;
	}
	public void setFilteflag(String filteflag) {
		this.filteflag = filteflag;
	}
	public String getChecktype() {
		return checktype;
	}
	public void setChecktype(String checktype) {
		this.checktype = checktype;
	}
	public String getJsscript() {
		return jsscript;
	}
	public void setJsscript(String jsscript) {
		this.jsscript = jsscript;
	}
	public String getDbidentifier() {
		return dbidentifier;
	}
	public void setDbidentifier(String dbidentifier) {
		this.dbidentifier = dbidentifier;
	}
	public Integer getPageStart() {
		return pageStart;
	}
	public void setPageStart(Integer pageStart) {
		this.pageStart = pageStart;
	}
	public String getGroupFieldValue() {
		return groupFieldValue;
	}
	public void setGroupFieldValue(String groupFieldValue) {
		this.groupFieldValue = groupFieldValue;
	}
	public String getSimpleSearch() {
		return simpleSearch;
	}
	public void setSimpleSearch(String simpleSearch) {
		this.simpleSearch = simpleSearch;
	}
	public String getSortColumn() {
		return sortColumn;
	}
	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}
	public String getSortType() {
		return sortType;
	}
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
	public String getViewExportExcelIds() {
		return viewExportExcelIds;
	}
	public void setViewExportExcelIds(String viewExportExcelIds) {
		this.viewExportExcelIds = viewExportExcelIds;
	}
	public List<String> getViewFromPara() {
		return viewFromPara;
	}
	public void setViewFromPara(List<String> viewFromPara) {
		this.viewFromPara = viewFromPara;
	}
	public List<String> getViewWherePara() {
		return viewWherePara;
	}
	public void setViewWherePara(List<String> viewWherePara) {
		this.viewWherePara = viewWherePara;
	}
	public List<String> getViewOrderPara() {
		return viewOrderPara;
	}
	public void setViewOrderPara(List<String> viewOrderPara) {
		this.viewOrderPara = viewOrderPara;
	}
	public List<String> getViewGroupPara() {
		return viewGroupPara;
	}
	public void setViewGroupPara(List<String> viewGroupPara) {
		this.viewGroupPara = viewGroupPara;
	}
	public List<ViewField> getViewFields() {
		return viewFields;
	}
	public void setViewFields(List<ViewField> viewFields) {
		this.viewFields = viewFields;
	}
	public List<ViewButton> getViewButtons() {
		return viewButtons;
	}
	public void setViewButtons(List<ViewButton> viewButtons) {
		this.viewButtons = viewButtons;
	}
	public List<ViewGroup> getViewGroups() {
		return viewGroups;
	}
	public void setViewGroups(List<ViewGroup> viewGroups) {
		this.viewGroups = viewGroups;
	}
}
