/*
 * Parses multipart requests with Commons FileUpload while attaching a progress listener tied to
 * the caller's HTTP session, then hands the parsed items to the inherited Spring code.
 */
package com.evtetec.template.listener;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * Multipart resolver that registers a {@link FileUploadProgressListener} on each upload, so the
 * progress of the session's upload can be read back.
 */
public class ProgressMultipartResolver extends CommonsMultipartResolver {

	@Override
	protected MultipartParsingResult parseRequest(HttpServletRequest request) throws MultipartException {
		String encoding = determineEncoding(request);
		// A new upload object is built for each request so the listener can be tied to that
		// request's session; the limits are copied from the shared configured instance so they
		// still apply.
		ServletFileUpload upload = (ServletFileUpload) newFileUpload(getFileItemFactory());
		upload.setSizeMax(getFileUpload().getSizeMax());
		upload.setFileSizeMax(getFileUpload().getFileSizeMax());
		upload.setHeaderEncoding(encoding);
		// getSession() with no argument creates a session if the request has none.
		upload.setProgressListener(new FileUploadProgressListener(request.getSession()));
		try {
			List<FileItem> fileItems = upload.parseRequest(request);
			return parseFileItems(fileItems, encoding);
		} catch (FileUploadBase.SizeLimitExceededException ex) {
			// This catch comes before the one for its parent FileUploadException, so an oversize
			// upload surfaces as Spring's max-size error.
			throw new MaxUploadSizeExceededException(upload.getSizeMax(), ex);
		} catch (FileUploadException ex) {
			throw new MultipartException("Failed to parse multipart servlet request", ex);
		}
	}
}
