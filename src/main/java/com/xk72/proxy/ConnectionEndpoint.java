package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The socket of a connection the proxy opens towards a server or an upstream proxy.
 */
public class ConnectionEndpoint extends Socket {

	/**
	 * Resolves the host and connects at once; failing either throws.
	 */
	public ConnectionEndpoint( String host, int port ) throws IOException {
		super( host, port );
	}

	public ConnectionEndpoint( InetAddress address, int port ) throws IOException {
		super( address, port );
	}

}
