/* Stand-in for the platform's repackaged Guava com.evtetec.common.collect.ListMultimap; it is Guava's ListMultimap. */
package com.evtetec.common.collect;

public interface ListMultimap<K, V> extends com.google.common.collect.ListMultimap<K, V> {
}
