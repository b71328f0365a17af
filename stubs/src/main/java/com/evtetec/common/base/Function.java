/* Stand-in for the platform's repackaged Guava com.evtetec.common.base.Function; it is Guava's Function. */
package com.evtetec.common.base;

public interface Function<F, T> extends com.google.common.base.Function<F, T> {
}
