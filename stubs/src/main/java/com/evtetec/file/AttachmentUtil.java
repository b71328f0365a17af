/* Stand-in for the platform's attachment store com.evtetec.file.AttachmentUtil (the platform is not here).
 * Metadata in TA_HORIZON_INFO; content in TA_HORIZON_BLOB (save type "1") or, otherwise, in the file
 * savePath/saveName.extention that the caller wrote. The tenant code is the database identifier. */
package com.evtetec.file;

import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.db.module.StorageBlob;
import com.evtetec.file.entity.StorageAttachment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StreamUtils;

public class AttachmentUtil {

	private static final String INSERT_INFO = "INSERT INTO TA_HORIZON_INFO (ID,OBJECT_ID,FIELD_NAME,USER_ID,SAVE_TIME,"
			+ "FILE_NAME,EXTENTION,FILE_SIZE,ORDER_NO,ACTIVE,SAVE_TYPE,VIEW_FILE_NAME,COMMENTS,TABLE_NAME,COLUMN_NAME,"
			+ "SAVE_NAME,SAVE_PATH,UPLOAD_TYPE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String INSERT_BLOB = "INSERT INTO TA_HORIZON_BLOB (ID,OBJECT_ID,BLOB_CONTENT) VALUES (?,?,?)";
	private static final String SELECT_INFO = "SELECT * FROM TA_HORIZON_INFO WHERE ID=?";

	/** Inserts the metadata rows and the blob contents in one transaction; null slots are skipped. */
	public static boolean saveAttachment(List<StorageAttachment[]> attachments, String tenantCode) {
		List<Object> infos = new ArrayList<>();
		List<Object> blobs = new ArrayList<>();
		for (StorageAttachment[] group : attachments) {
			for (StorageAttachment sa : group) {
				if (sa == null) {
					continue;
				}
				infos.add(Arrays.<Object>asList(sa.getId(), sa.getObjectId(), sa.getFieldName(), sa.getUserId(),
						sa.getSaveTime(), sa.getFileName(), sa.getExtention(), sa.getFileSize(), sa.getOrderNo(),
						sa.getActive(), sa.getSaveType(), sa.getViewFileName(), sa.getComments(), sa.getTableName(),
						sa.getColumnName(), sa.getSaveName(), sa.getSavePath(), sa.getUploadType()));
				StorageBlob blob = sa.getStorageBlob();
				if (blob != null && blob.getContent() != null) {
					try {
						blobs.add(Arrays.<Object>asList(blob.getId(), blob.getObjectId(), StreamUtils.copyToByteArray(blob.getContent())));
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				}
			}
		}
		if (infos.isEmpty()) {
			return true;
		}
		Map<String, List<Object>> sqls = new LinkedHashMap<>();
		sqls.put(INSERT_INFO, infos);
		if (!blobs.isEmpty()) {
			sqls.put(INSERT_BLOB, blobs);
		}
		return Access.executeMultiUpdate(sqls, tenantCode);
	}

	public static StorageAttachment getStorageAttachmentAndContent(String fileId) {
		return getStorageAttachmentAndContent(fileId, HorizonCore.TENANT_CODE.value());
	}

	/** The attachment with a StorageBlob whose content is the stored bytes (null content when none); null if no row. */
	public static StorageAttachment getStorageAttachmentAndContent(String fileId, String tenantCode) {
		StorageAttachment sa = Access.getSingleObject(SELECT_INFO, Collections.singletonList(fileId), StorageAttachment.class, tenantCode);
		if (sa == null) {
			return null;
		}
		StorageBlob blob = new StorageBlob();
		blob.setObjectId(sa.getId());
		try {
			if ("1".equals(sa.getSaveType())) {
				Map<?, ?> row = Access.getSingleMap("SELECT ID,BLOB_CONTENT FROM TA_HORIZON_BLOB WHERE OBJECT_ID=?",
						Collections.singletonList(sa.getId()), tenantCode);
				if (row != null && row.get("blob_content") != null) {
					blob.setId((String) row.get("id"));
					blob.setContent(new ByteArrayInputStream((byte[]) row.get("blob_content")));
				}
			} else if (file(sa).isFile()) {
				blob.setContent(new FileInputStream(file(sa)));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		sa.setStorageBlob(blob);
		return sa;
	}

	/** Every version of the attachment's file: same object, field, name and extension, oldest first. */
	public static List<StorageAttachment> getAttacmemnts(StorageAttachment sa) {
		String sql = "SELECT * FROM TA_HORIZON_INFO WHERE OBJECT_ID IS NOT DISTINCT FROM ? AND FIELD_NAME IS NOT DISTINCT FROM ?"
				+ " AND FILE_NAME IS NOT DISTINCT FROM ? AND EXTENTION IS NOT DISTINCT FROM ? ORDER BY SAVE_TIME";
		return Access.getMultiObject(sql, Arrays.asList(sa.getObjectId(), sa.getFieldName(), sa.getFileName(), sa.getExtention()),
				StorageAttachment.class, HorizonCore.TENANT_CODE.value());
	}

	/** Deletes the rows, blobs and files of the given ids; false when none of them exists. */
	public static boolean deleteAttachment(String[] fileIds, String tenantCode) {
		List<Object> ids = new ArrayList<>();
		List<File> files = new ArrayList<>();
		for (String id : fileIds) {
			StorageAttachment sa = Access.getSingleObject(SELECT_INFO, Collections.singletonList(id), StorageAttachment.class, tenantCode);
			if (sa != null) {
				ids.add(Collections.singletonList(id));
				if (!"1".equals(sa.getSaveType())) {
					files.add(file(sa));
				}
			}
		}
		if (ids.isEmpty()) {
			return false;
		}
		Map<String, List<Object>> sqls = new LinkedHashMap<>();
		sqls.put("DELETE FROM TA_HORIZON_BLOB WHERE OBJECT_ID=?", ids);
		sqls.put("DELETE FROM TA_HORIZON_INFO WHERE ID=?", ids);
		boolean done = Access.executeMultiUpdate(sqls, tenantCode);
		if (done) {
			for (File f : files) {
				f.delete();
			}
		}
		return done;
	}

	/** The object's attachments (no content) by field name, each list oldest first. */
	public static Map<String, List<StorageAttachment>> getStorageAttachments(String objectId, String tenantCode) {
		List<StorageAttachment> list = Access.getMultiObject("SELECT * FROM TA_HORIZON_INFO WHERE OBJECT_ID=? ORDER BY SAVE_TIME",
				Collections.singletonList(objectId), StorageAttachment.class, tenantCode);
		Map<String, List<StorageAttachment>> map = new LinkedHashMap<>();
		if (list != null) {
			for (StorageAttachment sa : list) {
				map.computeIfAbsent(sa.getFieldName(), k -> new ArrayList<>()).add(sa);
			}
		}
		return map;
	}

	private static File file(StorageAttachment sa) {
		return new File(sa.getSavePath(), sa.getSaveName() + "." + sa.getExtention());
	}
}
