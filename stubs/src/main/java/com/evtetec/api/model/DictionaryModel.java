/* Stand-in for the platform's dictionary item com.evtetec.api.model.DictionaryModel (a TO_HORIZON_PLATFORM_DICT row; the platform is not here). */
package com.evtetec.api.model;

public class DictionaryModel {

	private String id;
	private String dictCode;
	private String dictName;
	private String dictValue;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getDictCode() { return dictCode; }
	public void setDictCode(String dictCode) { this.dictCode = dictCode; }
	public String getDictName() { return dictName; }
	public void setDictName(String dictName) { this.dictName = dictName; }
	public String getDictValue() { return dictValue; }
	public void setDictValue(String dictValue) { this.dictValue = dictValue; }
}
