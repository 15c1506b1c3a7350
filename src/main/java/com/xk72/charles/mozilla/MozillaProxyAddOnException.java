package com.xk72.charles.mozilla;

/**
 * The Firefox add-on could not be installed; the message says why.
 */
public class MozillaProxyAddOnException extends Exception {

	/**
	 * There is no cause; the message alone says why.
	 */
	public MozillaProxyAddOnException(String message) {
		super(message);
	}
}
