/*
 * Stores uploaded multipart files as StorageAttachment records and links attachments to business
 * data through OBJECT_ID in TA_HORIZON_INFO. Depending on FileInfo's save type, content goes
 * either into a database blob or into a file under the store path, and AttachmentUtil persists the
 * records under the tenant code. uploadFileDataMap only builds SQL-to-parameter batches for the
 * caller to run. The uploadFile overload that takes formDataId builds the same update and runs it
 * itself. Lookup, listing and deletion go through AttachmentUtil; when versioning is enabled,
 * deletion covers all attachments related to the given one.
 */
package com.evtetec.template.common.service.impl;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.db.module.StorageBlob;
import com.evtetec.file.AttachmentUtil;
import com.evtetec.file.entity.FileState;
import com.evtetec.file.entity.StorageAttachment;
import com.evtetec.file.service.IAttachmentService;
import com.evtetec.file.service.FileNameGenerator;
import com.evtetec.file.util.FileInfo;
import com.evtetec.profile.AppConfig;
import com.evtetec.template.common.entity.ShowAttachment;
import com.evtetec.template.common.service.IFormAttachmentService;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.utils.DateUtil;
import com.evtetec.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>Description: 表单附件相关</p>
 */
@Service
public class FormAttachmentServiceImpl implements IFormAttachmentService, IAttachmentService {
	
	/**
	 * Supplies the random save names that become stored file names.
	 */
	@Autowired
	private FileNameGenerator fileNameGen;
	
	@Override
	public Map<String, List<Object>> uploadFileDataMap(
			Map<String, String[]> paraMap, List<FormField> fileFields,
			String objectId) {
		// With no file fields the caller gets an empty map and therefore runs no update.
		if(null == fileFields || fileFields.isEmpty()){
			return Maps.newHashMap();
		}
		//返回的结果
		Map<String,List<Object>> dataMap = Maps.newHashMap();
		//参数
		List<Object> lstConditions = Lists.newArrayList();
		for (FormField formField : fileFields) {
			String formId = formField.getFormid();
			String field = formField.getField();
			// The request key is formId_FIELD_ID. For example, form "f1" and field "doc" give
			// "f1_DOC_ID". Only the first value is read, and a missing key becomes "", which adds
			// no rows.
			String[] fileIds = paraMap.get(formId+"_"+field.toUpperCase()+"_ID");
			String fileId = null == fileIds ? "" : fileIds[0];
			setConditions(lstConditions, objectId, fileId);
		}
		//修改语句
		String updateFileSql = " UPDATE TA_HORIZON_INFO SET OBJECT_ID=? WHERE ID=?";
		
		if(!lstConditions.isEmpty()){
			// The map is keyed by the SQL text, and each value row is [objectId, fileId], matching
			// the order of the two placeholders.
			dataMap.put(updateFileSql, lstConditions);
		}
		
		return dataMap;
	}
	
	/**
	 * 设置数据的备份中参数
	 * @param lstConditions 返回的参数 这里作为补充参数
	 * @param objectId 总业务ID
	 * @param fileId 文件id
	 */
	private void setConditions(List<Object> lstConditions,String objectId ,String fileId){
		// One field may carry several ids. For example, "a; b;;c" yields rows for a, b and c,
		// because empty pieces are dropped and whitespace is trimmed.
		Splitter splitter = Splitter.on(";").omitEmptyStrings().trimResults();
		List<String> results = splitter.splitToList(fileId);
		for(String id : results){
			List<Object> list = Lists.newArrayList();
			list.add(objectId);
			list.add(id);
			lstConditions.add(list);
		}
	}
	
	@Override
	public List<Map<String, String>> uploadFile(String userId, String maxSize, Iterator<String> iterator, MultiValueMap<String, MultipartFile> multiValueMap) throws IOException {
		// 是否超过限制大小
		List<Map<String, String>> resultList = Lists.newArrayList(); // 上传后返回客户端的信息
		// Each iterator key names a multipart field whose files are processed together and saved
		// as one attachment batch.
		while (iterator.hasNext()) {
			List<MultipartFile> fileList = multiValueMap.get(iterator.next());
			StorageAttachment[] storageFile = new StorageAttachment[fileList.size()];
			int i = 0;
			boolean checkSize = true;

			for (MultipartFile file : fileList) {
				if (file.isEmpty()) {
					continue;
				}
				/*将附件信息保存到list 然后通过框架附件上传的工具类进行保存*/
				if ("".equals(maxSize) || Integer.parseInt(String.valueOf(file.getSize())) <= Integer.parseInt(maxSize)) {
					StorageAttachment sa = createStorageAttachment(file, userId);
					storageFile[i++] = sa;
					// Save type "1" attaches the content as a blob to be inserted with the record.
					// Any other value writes the file to the store path as saveName.extension.
					if ("1".equals(FileInfo.getSaveType())) { //存入数据库
						setStorageBlob(file,sa);
					} else { //物理路径
						//保存大附件文件
						file.transferTo(new File(FileInfo.getStorePath(), sa.getSaveName() + "." + sa.getExtention()));
					}
					Map<String,String> fileMap = Maps.newHashMap();//上传成功后保存文件信息到返回客户端的result
					fileMap.put("fileId", sa.getId());
					fileMap.put("fileName", sa.getFileName());
					fileMap.put("state", "success");
					fileMap.put("message", "");
					// The result key "filedName" carries the field name with its form prefix
					// removed.
					fileMap.put("filedName", sa.getFieldName());
					resultList.add(fileMap);
				} else {
					Map<String,String> fileMap = Maps.newHashMap();
					fileMap.put("state", "checkSizeError");
					resultList.add(fileMap);
					// The first oversize file adds a "checkSizeError" entry with no fileId and
					// stops processing the files of this key.
					checkSize = false;
					break;
				}
			}

			List<StorageAttachment[]> lstStorageAttachments = Lists.newArrayList();
			lstStorageAttachments.add(storageFile);
			// Files accepted before an oversize file are still saved, because saving happens
			// before the outer break. After that, no later keys are processed.
			AttachmentUtil.saveAttachment(lstStorageAttachments, HorizonCore.TENANT_CODE.value());
			if (!checkSize) {
				break;
			}
		}
		return resultList;
	}

	/**
	 * Uploads through {@link #uploadFile(String, String, Iterator, MultiValueMap)}, then links the stored
	 * files to formDataId as their object id.
	 */
	@Override
	public List<FileState> uploadFile(String userId, String maxSize, String formDataId, Iterator<String> iterator, MultiValueMap<String, MultipartFile> multiValueMap) throws IOException {
		List<FileState> states = Lists.newArrayList();
		List<Object> lstConditions = Lists.newArrayList();
		for (Map<String, String> fileMap : uploadFile(userId, maxSize, iterator, multiValueMap)) {
			FileState state = new FileState();
			state.setFileId(fileMap.get("fileId"));
			state.setFileName(fileMap.get("fileName"));
			state.setState(fileMap.get("state"));
			state.setMessage(fileMap.get("message"));
			states.add(state);
			// Only entries with a fileId are linked, so "checkSizeError" entries are reported to
			// the caller but never attached to formDataId.
			if (StringUtil.hasValue(formDataId) && StringUtil.hasValue(state.getFileId())) {
				setConditions(lstConditions, formDataId, state.getFileId());
			}
		}
		if (!lstConditions.isEmpty()) {
			Map<String, List<Object>> dataMap = Maps.newHashMap();
			dataMap.put(" UPDATE TA_HORIZON_INFO SET OBJECT_ID=? WHERE ID=?", lstConditions);
			// Unlike uploadFileDataMap, this update runs immediately against the tenant
			// identifier.
			Access.executeMultiUpdate(dataMap, HorizonCore.TENANT_IDENTIFIER.value());
		}
		return states;
	}

	@Override
	public StorageAttachment getFileInfo(String fileId) {
		return AttachmentUtil.getStorageAttachmentAndContent(fileId, HorizonCore.TENANT_CODE.value());
	}

	@Override
	public boolean deleteFile(String fileId) {
		List<String> fileIdList = Lists.newArrayList();
		// The "attachment.version" switch in the "configuration" file decides whether related
		// attachments are deleted together.
		boolean versionSwitch = AppConfig.getBoolean("configuration", "attachment.version");
		/* 获取修订版信息 */
		if (versionSwitch) {
			StorageAttachment storageAttachment = AttachmentUtil.getStorageAttachmentAndContent(fileId);
			// When the attachment belongs to an object, the ids returned by getAttacmemnts replace
			// the given id. If that call returns null or an empty list, the id list stays empty.
			if (StringUtil.hasValue(storageAttachment.getObjectId())) {
				List<StorageAttachment> storageAttachments = AttachmentUtil.getAttacmemnts(storageAttachment);
				if (storageAttachments != null && !storageAttachments.isEmpty()) {
					for (StorageAttachment attachment : storageAttachments) {
						fileIdList.add(attachment.getId());
					}
				}
			} else {
				fileIdList.add(fileId);
			}
		} else {
			fileIdList.add(fileId);
		}
		String[] fileIds = fileIdList.toArray(new String[0]);
		return AttachmentUtil.deleteAttachment(fileIds, HorizonCore.TENANT_CODE.value());
	}

	@Override
	public Map<String, List<StorageAttachment>> getAttachmentList(String dataId) {
		return AttachmentUtil.getStorageAttachments(dataId, HorizonCore.TENANT_CODE.value());
	}

	@Override
	public List<ShowAttachment> findAttachments(String objectId,String fieldName) {
		// The inner join with TO_HORIZON_USER adds the uploader's NAME, so attachments whose
		// USER_ID has no matching user are not returned. Results are ordered by save time.
		String sql = "SELECT U.NAME,T.* FROM TA_HORIZON_INFO T,TO_HORIZON_USER U WHERE OBJECT_ID=? AND FIELD_NAME=? AND U.ID=T.USER_ID ORDER BY T.SAVE_TIME";
		List<String> lstConditions = Lists.newArrayList(objectId,fieldName);
		return Access.getMultiObject(sql, lstConditions, ShowAttachment.class,HorizonCore.TENANT_IDENTIFIER.value());
	}
	
	/**
	 * 根据文件和用户id生成管理器需要的attachment对象
	 * @param file
	 * @param userId
	 * @return StorageAttachment
	 */
	private StorageAttachment createStorageAttachment(MultipartFile file,String userId){
		String fieldName = file.getName();
		// Removes the first segment and its underscore. For example, "f1_DOC_FILE" becomes
		// "DOC_FILE". String.replace removes every occurrence of that prefix, so "a_b_a_c" becomes
		// "b_c".
		fieldName = fieldName.replace(fieldName.split("_")[0]+  "_"  , "");
		String fileName = file.getOriginalFilename();
		String fileId = Access.getUUID();
		String newFileName = fileNameGen.generateFileName("hz"); 
		// The extension is everything after the last dot. For example, "report.v2.pdf" gives the
		// name "report.v2" and the type "pdf"; a name without a dot gives an empty extension.
		int pos = fileName.lastIndexOf(".");
		String type =  pos==-1?"":fileName.substring(pos+1);
		fileName = pos==-1?fileName:fileName.substring(0,pos);
		//AttachmentUtil 中的对象
		StorageAttachment sa = new StorageAttachment();
		sa.setId(fileId);
		sa.setSaveTime(DateUtil.getNow());//保存时间
		sa.setExtention(type);//扩展名
		sa.setFileName(fileName);//真实名称
		sa.setFileSize(String.valueOf(file.getSize()));//附件大小
		sa.setOrderNo(0);
		sa.setActive("1");
		sa.setSaveType(FileInfo.getSaveType()); // 存储方式
		sa.setViewFileName(fileName);//显示名称
		sa.setComments("");//文件备注
		sa.setTableName("TA_HORIZON_BLOB");
		sa.setColumnName("BLOB_CONTENT");
		sa.setSaveName(newFileName);//随机生成的文件名称
		sa.setSavePath(FileInfo.getStorePath());//存储路径
		sa.setUserId(userId);//当前登录用户的id
		sa.setFieldName(fieldName);//去掉第一个"_"及之前前缀后的字段名称
		sa.setUploadType("4");//1 fileUpload组件直接上传(file input) 2,Attachment组件上传(多文件) 3,Attachment组件上传(单文件) 4 普通表单上传
		// "insert" is used for both storage kinds here, while the inline note associates the
		// physical path with "update".
		sa.setContentSaveType("insert");//数据库insert 物理路径update
		return sa;
	}
	
	private void setStorageBlob(MultipartFile file,StorageAttachment sa) throws IOException{
		StorageBlob storageBlob = new StorageBlob(); // 数据库方式存储
		storageBlob.setId(Access.getUUID());
		storageBlob.setContent(file.getInputStream());
		// The blob gets its own UUID and points back to the attachment through objectId.
		storageBlob.setObjectId(sa.getId()); // attachment的id
		storageBlob.setTableName("ta_horizon_blob");
		storageBlob.setColumnName("blob_content");
		sa.setStorageBlob(storageBlob);
	}
}
