package com.xk72.proxy.http;

import com.xk72.proxy.NtlmMessage;
import com.xk72.proxy.handler.ProxyHandlerContext;

/**
 * A plain HTTP proxy context: each client connection is served by an HttpProxyHandler. Without
 * binding a port it serves exchanges read from elsewhere, such as a packet capture.
 */
public class HttpHandlerContext extends ProxyHandlerContext {

	@Override
	protected NtlmMessage createConnectionHandler() {
		// Each client connection gets its own handler.
		return new HttpProxyHandler(this);
	}
}
