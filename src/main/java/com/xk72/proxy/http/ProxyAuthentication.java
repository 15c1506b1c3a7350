package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxySettings;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

/**
 * Decisions and tokens for authenticating with proxies. NTLM and Negotiate authenticate a
 * connection rather than a request, so their exchanges must keep the connection open.
 */
final class ProxyAuthentication {

	private static final String NTLM_SCHEME = "NTLM";

	private ProxyAuthentication() {
	}

	static boolean hasProxyAuthorization(Fields fields) {
		return fields.getField("Proxy-Authorization") != null;
	}

	/**
	 * A server asking for a connection-bound scheme is relayed to the client as a proxy
	 * challenge, because the client's Proxy-Authorization answer is passed on as Authorization
	 * over the same pair of connections.
	 */
	static boolean canRelayAsProxyAuthenticate(String[] challenges) {
		return isConnectionBound(challenges);
	}

	/**
	 * The same test as for relaying: a connection-bound scheme needs its later handshake messages
	 * on the same connection.
	 */
	static boolean requiresKeepAlive(String[] challenges) {
		return isConnectionBound(challenges);
	}

	private static boolean isConnectionBound(String[] challenges) {
		for (String challenge : challenges) {
			// Schemes compare without case and by prefix, so "Negotiate abc" and "ntlm" both
			// count.
			String scheme = challenge.trim().toUpperCase();
			if (scheme.startsWith(NTLM_SCHEME) || scheme.startsWith("NEGOTIATE")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The next NTLM message answering the proxy's challenge: a bare "NTLM" gets the negotiate
	 * message, "NTLM" with a challenge gets the authenticate message built from the settings'
	 * credentials. Null when the proxy does not offer NTLM.
	 */
	static NtlmAuthState nextAuthenticationToken(HttpFields responseFields, ProxySettings settings) throws IOException {
		String[] challenges = responseFields.getFieldValues("Proxy-Authenticate");
		if (challenges == null) {
			return null;
		}
		for (String challenge : challenges) {
			String value = challenge.trim();
			// Only the first NTLM challenge is answered; other schemes offered alongside it are
			// passed over.
			if (!value.toUpperCase().startsWith(NTLM_SCHEME)) {
				continue;
			}
			// A missing domain is sent as empty.
			String domain = settings.getDomain() != null ? settings.getDomain() : "";
			// What follows the scheme name: empty for the proxy's first challenge, else its Base64
			// challenge message.
			String token = value.substring(NTLM_SCHEME.length()).trim();
			if (token.length() == 0) {
				return new NtlmAuthState(new Type1Message(Type1Message.getDefaultFlags(), domain, null), NTLM_SCHEME);
			}
			Type2Message type2 = new Type2Message(Base64.decode(token));
			return new NtlmAuthState(new Type3Message(type2, settings.getPassword(), domain, settings.getUsername(), null, Type3Message.getDefaultFlags(type2)), NTLM_SCHEME);
		}
		return null;
	}
}
