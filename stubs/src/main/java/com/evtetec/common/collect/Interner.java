/* Stand-in for the platform's repackaged Guava com.evtetec.common.collect.Interner. */
package com.evtetec.common.collect;

public interface Interner<E> {

	E intern(E sample);
}
