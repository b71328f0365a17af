/* Stand-in for the platform's repackaged Guava com.evtetec.common.collect.ArrayListMultimap; forwards to Guava's. */
package com.evtetec.common.collect;

import com.google.common.collect.ForwardingListMultimap;

public class ArrayListMultimap<K, V> extends ForwardingListMultimap<K, V> implements ListMultimap<K, V> {

	private final com.google.common.collect.ListMultimap<K, V> delegate = com.google.common.collect.ArrayListMultimap.create();

	/** Raw on purpose: the code casts the result to ListMultimap<String, X>. */
	@SuppressWarnings("rawtypes")
	public static ArrayListMultimap create() {
		return new ArrayListMultimap();
	}

	@Override
	protected com.google.common.collect.ListMultimap<K, V> delegate() {
		return delegate;
	}
}
