package com.xk72.proxy;

/**
 * A transaction could not be proxied; the handler reports it to the client and to the listeners.
 */
public class ProxyException extends Exception {

	public ProxyException( String message ) {
		super( message );
	}

	/**
	 * Keeps the cause so logged stack traces show the first failure.
	 */
	public ProxyException( String message, Throwable cause ) {
		super( message, cause );
	}

}
