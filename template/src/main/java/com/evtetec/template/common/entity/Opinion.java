/*
 * A plain bean holding one opinion as string properties, filled by Access.getMultiObject in
 * OpinionDaoImpl from the selected columns. getOpinion reads the record columns from ID through
 * STATUS, while getCustomOpinion selects only ID, COMMENTS and USERID aliased to USER_ID, so rows
 * from it carry just id, comments and userId.
 */
package com.evtetec.template.common.entity;

/**
 * Opinion on a form record (TZ_OA_OPINION_EXTEND) or a stored phrase (TF_HORIZON_OPINION).
 */
public class Opinion {
	/**
	 * Row key; OpinionDaoImpl.deleteOpinion deletes by this value.
	 */
	private String id;
	/**
	 * Record the opinion belongs to; getOpinion filters on it as DATA_ID.
	 */
	private String dataId;
	/**
	 * Form column the opinion was written for; getOpinion narrows to one or more of these names.
	 */
	private String columnName;
	private String opinionText;
	private String opinionType;
	private String opinionPictureId;
	/**
	 * For stored phrases this holds the raw USERID, which may be null or 'public' for phrases
	 * every user sees.
	 */
	private String userId;
	private String userName;
	/**
	 * Kept as text; getOpinion sorts by the SAVE_TIME column in the database, not by this string.
	 */
	private String saveTime;
	private String attachmentId;
	private String attachmentName;
	private String status;
	private String comments; //phrase (TF_HORIZON_OPINION)
	private String userSignPic; //set in code
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getOpinionText() {
		return opinionText;
	}
	public void setOpinionText(String opinionText) {
		this.opinionText = opinionText;
	}
	public String getOpinionType() {
		return opinionType;
	}
	public void setOpinionType(String opinionType) {
		this.opinionType = opinionType;
	}
	public String getOpinionPictureId() {
		return opinionPictureId;
	}
	public void setOpinionPictureId(String opinionPictureId) {
		this.opinionPictureId = opinionPictureId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSaveTime() {
		return saveTime;
	}
	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}
	public String getAttachmentId() {
		return attachmentId;
	}
	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}
	public String getAttachmentName() {
		return attachmentName;
	}
	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getUserSignPic() {
		return userSignPic;
	}
	public void setUserSignPic(String userSignPic) {
		this.userSignPic = userSignPic;
	}
}
