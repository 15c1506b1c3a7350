package com.xk72.proxy.handler;

import com.xk72.proxy.NtlmMessage;

import java.net.Socket;

/**
 * Serves the exchanges of one client socket for a ProxyHandlerContext.
 */
public abstract class ProxyHandler implements NtlmMessage {

	protected final ProxyHandlerContext context;

	public ProxyHandler( ProxyHandlerContext context ) {
		this.context = context;
	}

	/**
	 * Narrows the throws clause to none, so every failure is dealt with inside the handler.
	 */
	public abstract void handle( Socket socket );

}
