package com.xk72.proxy;

/**
 * Supplies the upstream proxy settings, with their credentials, for a scheme.
 */
public interface CredentialProvider {

	/**
	 * Null when no upstream proxy is configured for the scheme.
	 */
	public abstract ProxySettings getProxySettings( String scheme );

}
