/* Stand-in for the platform's cache factory com.evtetec.cache.CacheFactory (the platform is not here).
 * One in-memory cache keyed by key and type, so one id can key a Form and a Template at once. */
package com.evtetec.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

	private static final ICache CACHE = new ICache() {
		private final Map<String, Map<Class<?>, Object>> entries = new ConcurrentHashMap<>();

		@Override
		public <T> T get(String key, Class<T> type) {
			Map<Class<?>, Object> byType = key == null ? null : entries.get(key);
			if (byType == null) {
				return null;
			}
			Object value = byType.get(type);
			if (value == null) {
				for (Object o : byType.values()) {
					if (type.isInstance(o)) {
						value = o;
					}
				}
			}
			return type.cast(value);
		}

		@Override
		public void put(String key, Object value) {
			entries.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(value.getClass(), value);
		}
	};

	public static ICache getCache() {
		return CACHE;
	}
}
