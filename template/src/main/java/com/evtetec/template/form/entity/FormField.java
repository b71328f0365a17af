/*
 * Serializable bean that holds one form field's definition: its column, input and dictionary
 * settings, JavaScript handlers, display type tags and layout values. TableFieldDaoImpl fills most
 * of it from a query that aliases FIELDNAME to FIELD, LENGTH to INPUTLENGTH and TABLENAME to
 * TABLE_NAME, and it sets the four type values itself afterwards. getEvent is the only method with
 * logic: it rebuilds the event attribute text from the three handler fields on each call.
 */
package com.evtetec.template.form.entity;

import com.evtetec.utils.StringUtil;

import java.io.Serializable;

public class FormField implements Serializable {
	/**
	 * Fixed explicitly, so serialized forms are checked against this number rather than a computed
	 * one.
	 */
	private static final long serialVersionUID = 4806641199222660669L;

	/**
	 * 数据ID
	 */
	private String id;
	/**
	 * 是否允许录入
	 */
	private Integer allownewvalue;
	/**
	 * 是否为空
	 */
	private Integer allownull;
	/**
	 * 默认值
	 */
	private String defaultvalue;
	/**
	 * 默认值名称
	 */
	private String defaultname;
	/**
	 * 字典ID
	 */
	private String dictid;
	/**
	 * 字典名称
	 */
	private String dictname;
	/**
	 * 文号生成
	 */
	private String doccoderule;
	/**
	 * 是否加密
	 */
	private Integer encryptflag;

	/**
	 * 字段名称
	 */
	private String field;
	/**
	 * Read from the FIELD_NAME column, separate from field, which holds the FIELDNAME column.
	 */
	private String fieldName;
	/**
	 * The field query sorts its results by this column.
	 */
	private Integer fieldOrder;
	/**
	 * 组件数据取值处理方式
	 */
	private String fielddbsource;
	/**
	 * Taken from the field-form link, which lets a batch loaded for several forms be split per
	 * form.
	 */
	private String formid;
	/**
	 * Used as the key into the display type index, converted to its decimal text.
	 */
	private Integer inputtype;
	private Integer isdefrelation;
	private String note;
	private String onblur;
	private String onchange;
	private String onclick;
	/**
	 * 由onclick、onchange、onblur拼接的JS事件属性
	 */
	private String event;
	/**
	 * 关联字段根据ID
	 */
	private String rfieldid;
	/**
	 * 关联字段根据名称
	 */
	private String rfieldname;
	/**
	 * 是否为树结构
	 */
	private Integer selecttype;
	/**
	 * Filled from the SIERALTYPE column.
	 */
	private Integer sieraltype;
	/**
	 * 是否电子签章
	 */
	private Integer signflag;
	/**
	 * 带默认值的sql
	 */
	private String sqlvalue;
	/**
	 * Filled from the TXTLINENUM column.
	 */
	private Integer txtlinenum;
	/**
	 * These four are not query columns; getTableFields copies them from the matched display type,
	 * or from the type keyed "1".
	 */
	private String typeId;
	private String typeName;
	private String typeValue;
	private String typeFlag;
	/**
	 * 映射类型：如：DataList
	 */
	private String displayType;
	/**
	 * Not among the columns the field query selects.
	 */
	private String mapMode;
	/**
	 * 是否为实表字段(虚拟字段、真实字段)
	 */
	private Integer isrealfield;

	/**
	 * Filled through the TABLE_NAME alias of the joined table's TABLENAME.
	 */
	private String tableName;

	/**
	 * 字段长度
	 */
	private String inputlength;

	/**
	 * Filled from the DATATYPE column as a number.
	 */
	private Integer datatype;

	/**
	 * Layout position and size, kept as strings; the field query in getTableFields selects none of
	 * them.
	 */
	private String divtop;
	private String divleft;
	private String width;
	private String height;
	
	public String getInputlength() {
		return inputlength;
	}
	public Integer getIsrealfield() {
		return isrealfield;
	}
	public void setIsrealfield(Integer isrealfield) {
		this.isrealfield = isrealfield;
	}
	public void setInputlength(String inputlength) {
		this.inputlength = inputlength;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Integer getAllownewvalue() {
		return allownewvalue;
	}
	public void setAllownewvalue(Integer allownewvalue) {
		this.allownewvalue = allownewvalue;
	}
	public Integer getAllownull() {
		return allownull;
	}
	public void setAllownull(Integer allownull) {
		this.allownull = allownull;
	}
	public String getDefaultvalue() {
		return defaultvalue;
	}
	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}
	public String getDefaultname() {
		return defaultname;
	}
	public void setDefaultname(String defaultname) {
		this.defaultname = defaultname;
	}
	public String getDictid() {
		return dictid;
	}
	public void setDictid(String dictid) {
		this.dictid = dictid;
	}
	public String getDictname() {
		return dictname;
	}
	public void setDictname(String dictname) {
		this.dictname = dictname;
	}
	public String getDoccoderule() {
		return doccoderule;
	}
	public void setDoccoderule(String doccoderule) {
		this.doccoderule = doccoderule;
	}
	public Integer getEncryptflag() {
		return encryptflag;
	}
	public void setEncryptflag(Integer encryptflag) {
		this.encryptflag = encryptflag;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public Integer getFieldOrder() {
		return fieldOrder;
	}
	public void setFieldOrder(Integer fieldOrder) {
		this.fieldOrder = fieldOrder;
	}
	public String getFielddbsource() {
		return fielddbsource;
	}
	public void setFielddbsource(String fielddbsource) {
		this.fielddbsource = fielddbsource;
	}
	public String getFormid() {
		return formid;
	}
	public void setFormid(String formid) {
		this.formid = formid;
	}
	public Integer getInputtype() {
		return inputtype;
	}
	public void setInputtype(Integer inputtype) {
		this.inputtype = inputtype;
	}
	public Integer getIsdefrelation() {
		return isdefrelation;
	}
	public void setIsdefrelation(Integer isdefrelation) {
		this.isdefrelation = isdefrelation;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getOnblur() {
		return onblur;
	}
	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}
	public String getOnchange() {
		return onchange;
	}
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}
	public String getOnclick() {
		return onclick;
	}
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	public String getRfieldid() {
		return rfieldid;
	}
	public void setRfieldid(String rfieldid) {
		this.rfieldid = rfieldid;
	}
	public String getRfieldname() {
		return rfieldname;
	}
	public void setRfieldname(String rfieldname) {
		this.rfieldname = rfieldname;
	}
	public Integer getSelecttype() {
		return selecttype;
	}
	public void setSelecttype(Integer selecttype) {
		this.selecttype = selecttype;
	}
	public Integer getSieraltype() {
		return sieraltype;
	}
	public void setSieraltype(Integer sieraltype) {
		this.sieraltype = sieraltype;
	}
	public Integer getSignflag() {
		return signflag;
	}
	public void setSignflag(Integer signflag) {
		this.signflag = signflag;
	}
	public String getSqlvalue() {
		return sqlvalue;
	}
	public void setSqlvalue(String sqlvalue) {
		this.sqlvalue = sqlvalue;
	}
	public Integer getTxtlinenum() {
		return txtlinenum;
	}
	public void setTxtlinenum(Integer txtlinenum) {
		this.txtlinenum = txtlinenum;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getTypeValue() {
		return typeValue;
	}
	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}
	public String getTypeFlag() {
		return typeFlag;
	}
	public void setTypeFlag(String typeFlag) {
		this.typeFlag = typeFlag;
	}
	public String getMapMode() {
		return mapMode;
	}
	public void setMapMode(String mapMode) {
		this.mapMode = mapMode;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
	public String getDisplayType() {
		return displayType;
	}
	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public Integer getDatatype() {
		return datatype;
	}

	public void setDatatype(Integer datatype) {
		this.datatype = datatype;
	}

	public String getDivtop() {
		return divtop;
	}

	public void setDivtop(String divtop) {
		this.divtop = divtop;
	}

	public String getDivleft() {
		return divleft;
	}

	public void setDivleft(String divleft) {
		this.divleft = divleft;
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

	/**
	 * Appends an attribute for each handler that has a value, in the order onclick, onchange,
	 * onblur; with onclick "f()" alone the result is ` onclick="f()" `, and with no handlers it is
	 * empty. The text is also stored in event.
	 */
	public String getEvent() {
		StringBuilder jsEvent = new StringBuilder();
		if (StringUtil.hasValue(onclick)) {
			jsEvent.append(" onclick=\"").append(onclick).append("\" ");
		}
		if (StringUtil.hasValue(onchange)) {
			jsEvent.append(" onchange=\"").append(onchange).append("\" ");
		}
		if (StringUtil.hasValue(onblur)) {
			jsEvent.append(" onblur=\"").append(onblur).append("\" ");
		}
		// Recomputed on each call, so handler changes made after an earlier call are picked up.
		this.event = jsEvent.toString();
		return event;
	}
	

}
