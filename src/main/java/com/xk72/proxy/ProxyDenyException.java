package com.xk72.proxy;

/**
 * Thrown by a listener to refuse a transaction; the client is answered 403 Forbidden.
 */
public class ProxyDenyException extends ProxyException {

	/**
	 * This is a ProxyException, so generic handlers catch a denial too.
	 */
	public ProxyDenyException( String message ) {
		super( message );
	}

}
