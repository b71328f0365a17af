/* Stand-in for the platform's resource authority kinds com.evtetec.platform.constants.permission.ResourceAuthEnum (the platform is not here). */
package com.evtetec.platform.constants.permission;

public enum ResourceAuthEnum {
	VISIT("VISIT");

	private final String code;

	ResourceAuthEnum(String code) { this.code = code; }

	/** The AUTH_CODE of a grant row. */
	public String getCode() { return code; }
}
