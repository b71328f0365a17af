/* Stand-in for the platform's cache interface com.evtetec.cache.ICache (the platform is not here). */
package com.evtetec.cache;

public interface ICache {

	/** The value stored under key for this type (or an instance of it), or null. */
	<T> T get(String key, Class<T> type);

	/** Stores the reference under key and the value's class. */
	void put(String key, Object value);
}
