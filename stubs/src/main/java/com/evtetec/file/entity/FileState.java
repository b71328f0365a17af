/* Stand-in for the platform's upload/download result com.evtetec.file.entity.FileState (the platform is not here). */
package com.evtetec.file.entity;

public class FileState {

	private String fileId;
	private String fileName;
	private String state;
	private String message;

	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
