/* Stand-in for the workflow engine's parameter bean com.evtetec.wf.bean.WorkParaBean (the engine is not here). */
package com.evtetec.wf.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class WorkParaBean {

	private final Map<String, Object> otherParas = new LinkedHashMap<>();

	public void putOtherPara(String key, Object value) {
		otherParas.put(key, value);
	}

	public Object getOtherPara(String key) {
		return otherParas.get(key);
	}
}
