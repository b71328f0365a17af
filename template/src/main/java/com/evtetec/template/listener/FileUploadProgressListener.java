/*
 * Reports commons-fileupload progress by storing a JSON snapshot of bytes read, total content
 * length and current item number in the session given at construction. Every update writes the
 * snapshot under the same "upload_ps" key.
 */
package com.evtetec.template.listener;

import com.evtetec.template.common.entity.Progress;
import com.evtetec.utils.SessionUtil;
import com.evtetec.utils.json.JsonUtil;

import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.ProgressListener;

/**
 *
 *         一次http请求中upload有两部分数据<br>
 *         1、requestHeader 包含head和request.header等描述数据；<br>
 *         2、requestBody 包含body和request.urlEncoded等描述数据<br>
 */
public class FileUploadProgressListener implements ProgressListener {

	/**
	 * The session that receives every progress snapshot from this listener.
	 */
	private HttpSession session;

	public FileUploadProgressListener(HttpSession session) {
		super();
		this.session = session;
	}

	/**
	 * pBytesRead 到目前为止读取文件的比特数 <br>
	 * pContentLength 文件总大小 <br>
	 * pItems 目前正在读取第几个文件<br>
	 */
	public void update(long pBytesRead, long pContentLength, int pItems) {

		Progress status = new Progress();
		status.setBytesRead(pBytesRead);
		status.setContentLength(pContentLength);
		status.setItems(pItems);
		String json = JsonUtil.toJson(status);
		// The same key is written on each callback, so the session holds only the latest snapshot.
		SessionUtil.setAttribute(session, "upload_ps", json);
	}
}
