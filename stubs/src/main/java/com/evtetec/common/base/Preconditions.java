/* Stand-in for the platform's repackaged Guava com.evtetec.common.base.Preconditions; hands on to Guava. */
package com.evtetec.common.base;

public class Preconditions {

	public static <T> T checkNotNull(T reference) {
		return com.google.common.base.Preconditions.checkNotNull(reference);
	}
}
