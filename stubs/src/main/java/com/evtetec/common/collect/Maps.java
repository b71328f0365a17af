/* Stand-in for the platform's repackaged Guava com.evtetec.common.collect.Maps; hands on to Guava. */
package com.evtetec.common.collect;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentMap;

import com.evtetec.common.base.Function;
import com.google.common.collect.ImmutableMap;

public class Maps {

	public static <K, V> HashMap<K, V> newHashMap() {
		return com.google.common.collect.Maps.newHashMap();
	}

	public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
		return com.google.common.collect.Maps.newLinkedHashMap();
	}

	/** A java.util.concurrent.ConcurrentHashMap. */
	public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
		return com.google.common.collect.Maps.newConcurrentMap();
	}

	public static <K, V> ImmutableMap<K, V> uniqueIndex(Iterable<V> values, Function<? super V, K> keyFunction) {
		return com.google.common.collect.Maps.uniqueIndex(values, keyFunction);
	}
}
