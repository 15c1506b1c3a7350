package com.xk72.proxy.http;

import java.io.IOException;

/**
 * The server closed its connection where a request or response was still due.
 */
public class RemoteServerClosedConnectionException extends IOException {

	/**
	 * An IOException, so callers catching IOException also catch this.
	 */
	public RemoteServerClosedConnectionException(String message) {
		super(message);
	}
}
