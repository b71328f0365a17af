/* Stand-in for the platform's user entity com.evtetec.platform.org.entity.User (a TO_HORIZON_USER row; the platform is not here). */
package com.evtetec.platform.org.entity;

public class User {

	private String id;
	private String name;
	private String loginName;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
}
