/* Stand-in for the platform's attachment record com.evtetec.file.entity.StorageAttachment (a TA_HORIZON_INFO row; the platform is not here). */
package com.evtetec.file.entity;

import com.evtetec.db.module.StorageBlob;

public class StorageAttachment {

	private String id;
	private String objectId;
	private String fieldName;
	private String userId;
	private String saveTime;
	private String fileName;
	private String extention;
	private String fileSize;
	private Integer orderNo;
	private String active;
	private String saveType;
	private String viewFileName;
	private String comments;
	private String tableName;
	private String columnName;
	private String saveName;
	private String savePath;
	private String uploadType;
	// not columns: how the content is written, and the content itself
	private String contentSaveType;
	private StorageBlob storageBlob;

	/** Name plus extension: groups the versions of one file. */
	public String getFullFileName() {
		return extention == null || extention.isEmpty() ? fileName : fileName + "." + extention;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public String getFieldName() { return fieldName; }
	public void setFieldName(String fieldName) { this.fieldName = fieldName; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getSaveTime() { return saveTime; }
	public void setSaveTime(String saveTime) { this.saveTime = saveTime; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getExtention() { return extention; }
	public void setExtention(String extention) { this.extention = extention; }
	public String getFileSize() { return fileSize; }
	public void setFileSize(String fileSize) { this.fileSize = fileSize; }
	public Integer getOrderNo() { return orderNo; }
	public void setOrderNo(Integer orderNo) { this.orderNo = orderNo; }
	public String getActive() { return active; }
	public void setActive(String active) { this.active = active; }
	public String getSaveType() { return saveType; }
	public void setSaveType(String saveType) { this.saveType = saveType; }
	public String getViewFileName() { return viewFileName; }
	public void setViewFileName(String viewFileName) { this.viewFileName = viewFileName; }
	public String getComments() { return comments; }
	public void setComments(String comments) { this.comments = comments; }
	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public String getColumnName() { return columnName; }
	public void setColumnName(String columnName) { this.columnName = columnName; }
	public String getSaveName() { return saveName; }
	public void setSaveName(String saveName) { this.saveName = saveName; }
	public String getSavePath() { return savePath; }
	public void setSavePath(String savePath) { this.savePath = savePath; }
	public String getUploadType() { return uploadType; }
	public void setUploadType(String uploadType) { this.uploadType = uploadType; }
	public String getContentSaveType() { return contentSaveType; }
	public void setContentSaveType(String contentSaveType) { this.contentSaveType = contentSaveType; }
	public StorageBlob getStorageBlob() { return storageBlob; }
	public void setStorageBlob(StorageBlob storageBlob) { this.storageBlob = storageBlob; }
}
