/* Stand-in for the platform's database settings com.evtetec.db.DBConfigInfoHelper (the platform is not here).
 * There is one database; its identifier is the setting tenant.identifier. */
package com.evtetec.db;

import com.evtetec.core.HorizonCore;

public class DBConfigInfoHelper {

	public static String getDefaultDatabaseIdentifier() {
		return HorizonCore.TENANT_IDENTIFIER.value();
	}
}
