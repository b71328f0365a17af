/* Stand-in for the platform's organisation node data com.evtetec.third.entity.OrgData (a TO_HORIZON_DEPT row; the platform is not here). */
package com.evtetec.third.entity;

public class OrgData {

	private String id;
	private String name;
	private String parentId;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getParentId() { return parentId; }
	public void setParentId(String parentId) { this.parentId = parentId; }
}
