package com.xk72.proxy.http;

import java.util.Date;

/**
 * A request header read from a client, with its size in bytes and when its first byte arrived.
 */
public final class RequestHeaderInfo {

	private final HttpFields headers;
	private final long headerSize;
	private final Date startTime;

	/**
	 * The size comes from the reader, not from the fields, so it counts the bytes as received.
	 */
	public RequestHeaderInfo(HttpFields headers, long headerSize, Date startTime) {
		this.headers = headers;
		this.headerSize = headerSize;
		this.startTime = startTime;
	}

	public HttpFields getHeaders() {
		return headers;
	}

	public long getHeaderSize() {
		return headerSize;
	}

	public Date getStartTime() {
		return startTime;
	}
}
