package com.xk72.proxy.server;

import com.xk72.proxy.NtlmMessage;
import com.xk72.proxy.handler.ProxyHandlerContext;

/**
 * Serves one client connection of a listening context that is not an HTTP proxy, such as a port
 * forwarder.
 */
public abstract class ConnectionHandler implements NtlmMessage {

	/**
	 * The listening context that accepted the connection.
	 */
	protected final ProxyHandlerContext parent;

	public ConnectionHandler( ProxyHandlerContext parent ) {
		this.parent = parent;
	}

}
