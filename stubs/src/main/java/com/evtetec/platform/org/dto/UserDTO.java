/* Stand-in for the platform's user transfer object com.evtetec.platform.org.dto.UserDTO (the platform is not here). */
package com.evtetec.platform.org.dto;

public class UserDTO {

	private String id;
	private String name;
	private String telephone;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTelephone() { return telephone; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
}
