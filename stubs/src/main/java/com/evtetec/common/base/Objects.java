/* Stand-in for the platform's repackaged Guava com.evtetec.common.base.Objects; hands on to Guava. */
package com.evtetec.common.base;

public class Objects {

	public static boolean equal(Object a, Object b) {
		return com.google.common.base.Objects.equal(a, b);
	}
}
