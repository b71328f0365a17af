/* Stand-in for the platform's repackaged Guava com.evtetec.common.collect.Lists; hands on to Guava. */
package com.evtetec.common.collect;

import java.util.ArrayList;
import java.util.Iterator;

public class Lists {

	public static <E> ArrayList<E> newArrayList() {
		return com.google.common.collect.Lists.newArrayList();
	}

	@SafeVarargs
	public static <E> ArrayList<E> newArrayList(E... elements) {
		return com.google.common.collect.Lists.newArrayList(elements);
	}

	public static <E> ArrayList<E> newArrayList(Iterator<? extends E> elements) {
		return com.google.common.collect.Lists.newArrayList(elements);
	}
}
