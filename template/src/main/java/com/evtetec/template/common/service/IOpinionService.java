/*
 * Declares opinion handling for forms: building per-field opinion data from submitted parameters
 * and opinion fields, and listing or deleting stored opinions.
 */
package com.evtetec.template.common.service;

import com.evtetec.template.common.entity.Opinion;
import com.evtetec.template.form.entity.FormField;

import java.util.List;
import java.util.Map;

public interface IOpinionService {
	public Map<String, List<Object>> opinionDataMap(Map<String, String[]> formParams, List<FormField> ctlOpinionFields, String dataId);
	
	/**
	 * Takes one field name, unlike the DAO lookup, which accepts several.
	 */
	public List<Opinion> getFormOpinion(String dataId,String fieldName);
	
	public List<Opinion> getUserOpinion(String userId);
	
	public boolean deleteOpinion(String opinionId);
}
