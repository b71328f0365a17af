/* Stand-in for the platform's JSON helper com.evtetec.utils.json.JsonUtil, on fastjson (the platform is not here). */
package com.evtetec.utils.json;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

	public static String toJson(Object obj) {
		return JSON.toJSONString(obj);
	}

	/** Objects inside come back as fastjson JSONObject/JSONArray, whose toString() is JSON again. */
	public static <T> T fromJson(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}

	public static <T> List<T> fromJsonArray(String json, Class<T> cls) {
		return JSON.parseArray(json, cls);
	}
}
