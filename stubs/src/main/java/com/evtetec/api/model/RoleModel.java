/* Stand-in for the platform's role com.evtetec.api.model.RoleModel (a TO_HORIZON_ROLE row; the platform is not here). */
package com.evtetec.api.model;

public class RoleModel {

	private String id;
	private String roleCode;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getRoleCode() { return roleCode; }
	public void setRoleCode(String roleCode) { this.roleCode = roleCode; }
}
