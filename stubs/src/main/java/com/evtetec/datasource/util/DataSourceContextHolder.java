/* Stand-in for the platform's data source switch com.evtetec.datasource.util.DataSourceContextHolder (the platform is not here).
 * The choice is kept per thread but changes nothing: every identifier resolves to the one DataSource. */
package com.evtetec.datasource.util;

public class DataSourceContextHolder {

	private static final ThreadLocal<String> TYPE = new ThreadLocal<>();

	public static void setDataSourceType(String dbIdentifier) {
		TYPE.set(dbIdentifier);
	}
}
