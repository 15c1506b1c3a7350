package com.xk72.proxy;

import java.io.IOException;
import java.net.Socket;

/**
 * Serves one accepted client connection; a listening server creates one for each socket.
 */
public interface NtlmMessage {

	/**
	 * Called once per accepted socket; ProxyHandlerContext closes the socket after this returns.
	 */
	public abstract void handle( Socket socket )
			throws ProxyException, IOException;

}
