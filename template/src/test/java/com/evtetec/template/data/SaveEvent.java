/*
 * A form event for tests: its save check passes only when the save carries some table data and no
 * VETO request parameter, and on submit it keeps the posted title for a test to read.
 */
package com.evtetec.template.data;

import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.service.IFormEventExecuteService;

import java.util.List;
import java.util.Map;

/** Form event named in TS_HORIZON_EVENT by FormDataSaveTest: vetoes a save that posts VETO, records submits. */
public class SaveEvent implements IFormEventExecuteService {

	/**
	 * volatile, so a value written while a request is handled is visible to the test thread that
	 * reads it afterwards.
	 */
	static volatile String submitted;

	@Override
	public boolean queryOpenFormEvent(Form form) {
		return true;
	}

	@Override
	public boolean onSubmitFormEvent(Map<String, String[]> paraMap) {
		// Expects F5_FORM_TITLE among the parameters, and keeps only its first value.
		submitted = paraMap.get("F5_FORM_TITLE")[0];
		return true;
	}

	@Override
	public boolean querySaveFormEvent(Map<String, Map<String, List<Object>>> dataMap, Map<String, String[]> paraMap) {
		return !dataMap.isEmpty() && !paraMap.containsKey("VETO");
	}

	@Override
	public boolean defaultValueReplaceFormEvent(List<FormField> fieldList) {
		return true;
	}
}
