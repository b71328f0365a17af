/* Stand-in for the platform's repackaged Guava com.evtetec.common.base.Joiner; wraps Guava's Joiner. */
package com.evtetec.common.base;

public class Joiner {

	private final com.google.common.base.Joiner joiner;

	private Joiner(com.google.common.base.Joiner joiner) {
		this.joiner = joiner;
	}

	public static Joiner on(String separator) {
		return new Joiner(com.google.common.base.Joiner.on(separator));
	}

	public Joiner skipNulls() {
		return new Joiner(joiner.skipNulls());
	}

	public String join(Iterable<?> parts) {
		return joiner.join(parts);
	}

	public String join(Object[] parts) {
		return joiner.join(parts);
	}
}
