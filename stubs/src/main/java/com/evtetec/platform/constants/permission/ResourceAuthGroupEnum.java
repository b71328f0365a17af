/* Stand-in for the platform's resource groups com.evtetec.platform.constants.permission.ResourceAuthGroupEnum (the platform is not here). */
package com.evtetec.platform.constants.permission;

public enum ResourceAuthGroupEnum {
	VIEWBUTTON("VIEWBUTTON"), FORMBUTTON("FORMBUTTON");

	private final String code;

	ResourceAuthGroupEnum(String code) { this.code = code; }

	/** The GROUP_CODE of a grant row. */
	public String getCode() { return code; }
}
