package com.evtetec.template.common.entity;

import com.evtetec.file.entity.StorageAttachment;

/**
 * Attachment row (TA_HORIZON_INFO) listed with its uploader name and version number.
 */
public class ShowAttachment extends StorageAttachment {
	private String name; //uploader name (U.NAME)
	private int version; //set in code
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
}
