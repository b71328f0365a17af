/* Stand-in for the platform's context factory com.evtetec.core.context.ContextFactory (the platform is not here). */
package com.evtetec.core.context;

public enum ContextFactory {

	INSTANCE;

	public Context getContext() {
		return new Context();
	}
}
