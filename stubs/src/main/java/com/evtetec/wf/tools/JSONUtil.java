/* Stand-in for the workflow engine's JSON helper com.evtetec.wf.tools.JSONUtil (hands on to fastjson; the engine is not here). */
package com.evtetec.wf.tools;

import com.alibaba.fastjson.JSON;

public class JSONUtil {

	public static String toJson(Object obj) {
		return JSON.toJSONString(obj);
	}
}
