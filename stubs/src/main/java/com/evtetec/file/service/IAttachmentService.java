/* Stand-in for the platform's attachment service interface com.evtetec.file.service.IAttachmentService (the platform is not here). */
package com.evtetec.file.service;

import com.evtetec.file.entity.FileState;
import com.evtetec.file.entity.StorageAttachment;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;

public interface IAttachmentService {

	/** Stores the uploaded files of the named parts; maxSize "" means no limit. */
	List<FileState> uploadFile(String userId, String maxSize, String dataId, Iterator<String> fileNames,
			MultiValueMap<String, MultipartFile> files) throws IOException;

	/** The attachment with its content in getStorageBlob().getContent(), or null. */
	StorageAttachment getFileInfo(String fileId);
}
