/* Stand-in for the platform's settings reader com.evtetec.profile.AppConfig (the platform is not here).
 * get(name, key) reads {name}.properties from the classpath; a JVM system property of the same key wins. */
package com.evtetec.profile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class AppConfig {

	private static final Map<String, Properties> FILES = new ConcurrentHashMap<>();
	/** The JVM's own user.name (the OS account) is no setting: only another user.name overrides the file. */
	private static final String OS_USER = System.getProperty("user.name");

	/** The trimmed value, or null when neither a system property nor the file has the key. */
	public static String get(String name, String key) {
		String value = System.getProperty(key);
		if (value == null || "user.name".equals(key) && value.equals(OS_USER)) {
			value = FILES.computeIfAbsent(name, AppConfig::load).getProperty(key);
		}
		return value == null ? null : value.trim();
	}

	public static boolean getBoolean(String name, String key) {
		return Boolean.parseBoolean(get(name, key));
	}

	private static Properties load(String name) {
		Properties props = new Properties();
		try (InputStream in = AppConfig.class.getClassLoader().getResourceAsStream(name + ".properties")) {
			if (in != null) {
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return props;
	}
}
