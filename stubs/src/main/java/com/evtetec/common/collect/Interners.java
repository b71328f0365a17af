/* Stand-in for the platform's repackaged Guava com.evtetec.common.collect.Interners; hands on to Guava. */
package com.evtetec.common.collect;

public class Interners {

	public static <E> Interner<E> newWeakInterner() {
		return com.google.common.collect.Interners.<E>newWeakInterner()::intern;
	}
}
