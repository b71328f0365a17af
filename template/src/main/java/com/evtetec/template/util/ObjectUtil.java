package com.evtetec.template.util;

/**
 * Null-safe conversions of objects.
 */
public class ObjectUtil {
	/**
	 * "" for null, otherwise obj.toString().
	 */
	public static String nullToString(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
