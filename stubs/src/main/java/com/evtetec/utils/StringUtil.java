/* Stand-in for the platform's string helper com.evtetec.utils.StringUtil (the platform is not here). */
package com.evtetec.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtil {

	/** Not null and not empty. */
	public static boolean hasValue(String s) {
		return s != null && !s.isEmpty();
	}

	/** URL-decodes UTF-8 text that carries %-escapes; other text (or a malformed escape) comes back as it is. */
	public static String decode(String s) {
		if (s == null || s.indexOf('%') < 0) {
			return s;
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}
}
