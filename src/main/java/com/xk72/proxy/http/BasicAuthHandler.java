/*
 * Implements the Basic scheme for proxy authentication. supportsBasic checks whether any
 * Proxy-Authenticate value of a response names Basic. addBasicAuthorization looks up the proxy
 * settings for a host and adds a Proxy-Authorization header built from their username and
 * password.
 */
package com.xk72.proxy.http;

import com.xk72.amf.AmfHandler;
import com.xk72.proxy.CredentialProvider;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.codec.Base64Codec;

final public class BasicAuthHandler implements AmfHandler {

	public static boolean supportsBasic(Fields fields) {
		String[] targetValues;
		if ((targetValues = fields.getFieldValues("Proxy-Authenticate")) == null) {
			return false;
		}
		for (String target : targetValues) {
			// The match ignores case and checks only the prefix, so a value such as "basic
			// realm=x" counts.
			if (target.toUpperCase().startsWith(BasicAuthHandler.basicScheme.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	public static void addBasicAuthorization(CredentialProvider credentialProvider, String hostname, Fields headers) {
		
		ProxySettings proxySettings;
		
		// The header is added only when the host's settings require authentication.
		if ((proxySettings = credentialProvider.getProxySettings(hostname)).isRequiresAuthentication()) {
			// Basic scheme: base64 of "username:password"
			String token = Base64Codec.encode((proxySettings.getUsername() + ":" + proxySettings.getPassword()).getBytes());
			headers.addField("Proxy-Authorization", BasicAuthHandler.basicScheme + " " + token);
		}
		
	}

	private static String basicScheme = "Basic";
	
}
