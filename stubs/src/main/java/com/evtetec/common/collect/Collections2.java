/* Stand-in for the platform's repackaged Guava com.evtetec.common.collect.Collections2; hands on to Guava. */
package com.evtetec.common.collect;

import java.util.Collection;

import com.evtetec.common.base.Predicate;

public class Collections2 {

	public static <E> Collection<E> filter(Collection<E> unfiltered, Predicate<? super E> predicate) {
		return com.google.common.collect.Collections2.filter(unfiltered, predicate);
	}
}
