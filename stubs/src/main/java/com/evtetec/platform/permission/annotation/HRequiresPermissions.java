/* Stand-in for the platform's permission annotation com.evtetec.platform.permission.annotation.HRequiresPermissions (the platform is not here; no checker reads it). */
package com.evtetec.platform.permission.annotation;

import com.evtetec.platform.constants.permission.ResourceAuthEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HRequiresPermissions {

	/** Name of the request parameter holding the business id. */
	String bizId();

	ResourceAuthEnum resource();
}
