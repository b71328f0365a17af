/*
 * Serializable bean with three upload counters, bytes read, total content length and item count,
 * whose toString renders it as JSON.
 */
package com.evtetec.template.common.entity;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;

/**
 * Upload progress of the current request.
 */
public class Progress implements Serializable {
	private static final long serialVersionUID = -2963541096412390751L;
	private long bytesRead;
	private long contentLength;
	private int items;
	public long getBytesRead() {
		return bytesRead;
	}
	public void setBytesRead(long bytesRead) {
		this.bytesRead = bytesRead;
	}
	public long getContentLength() {
		return contentLength;
	}
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
	public int getItems() {
		return items;
	}
	public void setItems(int items) {
		this.items = items;
	}
	@Override
	public String toString() {
		// fastjson reads the getters, so 512 of 1024 bytes in one item gives
		// {"bytesRead":512,"contentLength":1024,"items":1}.
		return JSON.toJSONString(this);
	}
}
