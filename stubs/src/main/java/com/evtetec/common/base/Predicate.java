/* Stand-in for the platform's repackaged Guava com.evtetec.common.base.Predicate; it is Guava's Predicate. */
package com.evtetec.common.base;

public interface Predicate<T> extends com.google.common.base.Predicate<T> {
}
