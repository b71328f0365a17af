package com.evtetec.template.common.service;

import com.evtetec.file.entity.StorageAttachment;
import com.evtetec.template.common.entity.ShowAttachment;
import com.evtetec.template.form.entity.FormField;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;

/**
 * 表单附件服务Service接口
 */
public interface IFormAttachmentService {

	/**
	 * 将表单字段数据生成表数据
	 * 
	 * @param paramsMap
	 *            数据集合
	 * @param fields
	 *            字段集合
	 * @param dataId
	 *            表单编号
	 * @return 表单数据集合
	 */
	Map<String, List<Object>> uploadFileDataMap(Map<String, String[]> paramsMap, List<FormField> fields, String dataId);

	/**
	 * 根据数据编号及表名获取附件信息，及附件上传
	 * 
	 * @param userId
	 *            上传用户ID
	 * @param maxSize
	 *            单个附件的字节数上限，"" 表示不限
	 * @param files
	 *            附件
	 * @return 附件Id列表
	 */
	List<Map<String, String>> uploadFile(String userId, String maxSize, Iterator<String> files, MultiValueMap<String, MultipartFile> map) throws IOException;

	/**
	 * 根据附件ID获取附件信息
	 * 
	 * @param fileId
	 *            附件ID
	 * @return 附件信息
	 */
	StorageAttachment getFileInfo(String fileId);

	/**
	 * 根据附件ID删除附件信息
	 * 
	 * @param fileId
	 *            附件ID
	 * @return 是否删除成功
	 */
	boolean deleteFile(String fileId);

	/**
	 * 获取表单下所有的附件信息
	 * 
	 * @param id
	 *            表单编号
	 * @return 表单下的附件信息
	 */
	Map<String, List<StorageAttachment>> getAttachmentList(String id);

	/**
	 * 获取表单某个字段的附件信息
	 * 
	 * @param dataId
	 *            表单编号
	 * @param columnName
	 *            字段名
	 * @return 表单某个字段的附件信息
	 */
	List<ShowAttachment> findAttachments(String dataId, String columnName);
}
