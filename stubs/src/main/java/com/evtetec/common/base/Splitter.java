/* Stand-in for the platform's repackaged Guava com.evtetec.common.base.Splitter; wraps Guava's Splitter. */
package com.evtetec.common.base;

import java.util.List;

public class Splitter {

	private final com.google.common.base.Splitter splitter;

	private Splitter(com.google.common.base.Splitter splitter) {
		this.splitter = splitter;
	}

	public static Splitter on(String separator) {
		return new Splitter(com.google.common.base.Splitter.on(separator));
	}

	public Splitter omitEmptyStrings() {
		return new Splitter(splitter.omitEmptyStrings());
	}

	public Splitter trimResults() {
		return new Splitter(splitter.trimResults());
	}

	public List<String> splitToList(CharSequence sequence) {
		return splitter.splitToList(sequence);
	}
}
