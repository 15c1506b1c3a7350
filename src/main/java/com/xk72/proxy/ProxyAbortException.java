package com.xk72.proxy;

/**
 * Thrown by a listener to abort a transaction; the client gets no error page.
 */
public class ProxyAbortException extends ProxyException {

	/**
	 * This is a ProxyException, so code catching ProxyException also catches aborts.
	 */
	public ProxyAbortException( String message ) {
		super( message );
	}

}
