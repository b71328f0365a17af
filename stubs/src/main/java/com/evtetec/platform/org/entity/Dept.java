/* Stand-in for the platform's department entity com.evtetec.platform.org.entity.Dept (a TO_HORIZON_DEPT row; the platform is not here). */
package com.evtetec.platform.org.entity;

public class Dept {

	private String id;
	private String deptName;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getDeptName() { return deptName; }
	public void setDeptName(String deptName) { this.deptName = deptName; }
}
