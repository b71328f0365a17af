/* Stand-in for the platform's attachment content com.evtetec.db.module.StorageBlob (a TA_HORIZON_BLOB row; the platform is not here). */
package com.evtetec.db.module;

import java.io.InputStream;

public class StorageBlob {

	private String id;
	private String objectId;
	private String tableName;
	private String columnName;
	private InputStream content;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public String getColumnName() { return columnName; }
	public void setColumnName(String columnName) { this.columnName = columnName; }
	public InputStream getContent() { return content; }
	public void setContent(InputStream content) { this.content = content; }
}
