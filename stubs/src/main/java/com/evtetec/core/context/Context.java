/* Stand-in for the platform's request context com.evtetec.core.context.Context (the platform is not here). */
package com.evtetec.core.context;

import com.evtetec.core.HorizonCore;

public class Context {

	public String getContextPath() {
		return HorizonCore.CONTEXT_PATH.value();
	}
}
