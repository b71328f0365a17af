/* Stand-in for the platform's settings helper com.evtetec.utils.HorizonPorps (reads horizon.properties; the platform is not here). */
package com.evtetec.utils;

import com.evtetec.profile.AppConfig;

public class HorizonPorps {

	public static String getConfig(String key) {
		return AppConfig.get("horizon", key);
	}

	/** True when run.mode is develop. */
	public static boolean isDevelopRunMode() {
		return "develop".equalsIgnoreCase(getConfig("run.mode"));
	}

	public static String getFrontPath() {
		return getConfig("front.path");
	}

	public static String getAssertPath() {
		return getConfig("assets.path");
	}

	public static String getUrlPrefix() {
		return getConfig("url.prefix");
	}

	public static String getUrlSuffix() {
		return getConfig("url.suffix");
	}
}
