/*
 * Holds the client and remote address and port of one TCP connection as package-visible final
 * fields, and compares by all four values so that equal endpoints hash alike, while reverse gives
 * the same connection seen from the other side.
 */
package com.xk72.charles.export;

import java.net.InetAddress;

/**
 * The end points of a TCP connection
 */
public final class ConnectionEndpoints {
	final InetAddress clientAddress;
	final InetAddress remoteAddress;
	final int clientPort;
	final int remotePort;

    public ConnectionEndpoints(InetAddress clientAddress, InetAddress remoteAddress, int clientPort, int remotePort) {
		super();
		this.clientAddress = clientAddress;
		this.remoteAddress = remoteAddress;
		this.clientPort = clientPort;
		this.remotePort = remotePort;
	}
    
    /**
     * Swaps both the addresses and the ports, so a.reverse().reverse() equals a, but a.reverse()
     * equals a only when both sides match, because equals treats direction as significant.
     */
    public final ConnectionEndpoints reverse() {
    	return new ConnectionEndpoints(remoteAddress, clientAddress, remotePort, clientPort);
    }
    
    @Override
	public final String toString() {
    	// Renders as "client:port -> remote:port", with the arrow showing direction; a null
    	// address prints as "null".
    	return clientAddress + ":" + clientPort + " -> " + remoteAddress + ":" + remotePort;
    }

	@Override
	public final int hashCode() {
		// Mixes the same four values that equals compares, and null addresses count as 0, which
		// keeps equal objects on equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((remoteAddress == null) ? 0 : remoteAddress.hashCode());
		result = prime * result + remotePort;
		result = prime * result + ((clientAddress == null) ? 0 : clientAddress.hashCode());
		result = prime * result + clientPort;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match rather than instanceof; the class is final, so no subclass can ever be
		// compared.
		if (getClass() != obj.getClass())
			return false;
		ConnectionEndpoints other = (ConnectionEndpoints) obj;
		if (remoteAddress == null) {
			if (other.remoteAddress != null)
				return false;
		} else if (!remoteAddress.equals(other.remoteAddress))
			return false;
		if (remotePort != other.remotePort)
			return false;
		if (clientAddress == null) {
			if (other.clientAddress != null)
				return false;
		} else if (!clientAddress.equals(other.clientAddress))
			return false;
		if (clientPort != other.clientPort)
			return false;
		return true;
	}
}
