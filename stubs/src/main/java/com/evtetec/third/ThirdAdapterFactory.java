/* Stand-in for the platform's per-tenant organisation adapter com.evtetec.third.ThirdAdapterFactory (the platform is not here). */
package com.evtetec.third;

public class ThirdAdapterFactory {

	private final String tenantCode;

	private ThirdAdapterFactory(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public static ThirdAdapterFactory instanse(String tenantCode) {
		return new ThirdAdapterFactory(tenantCode);
	}

	/** The organisation of this tenant, read from the tenant's database. */
	public Organization getOrganizationInstance() {
		return new Organization(tenantCode);
	}
}
