package com.xk72.charles.model;

import com.xk72.proxy.http.HttpUtils;
import com.xk72.util.ProtocolUtil;

import java.net.MalformedURLException;
import java.net.URL;

final class URLNormalizer {

	private static int defaultPort(URL u) {
		try {
			// Falls back to ProtocolUtil when URL.getDefaultPort is missing at runtime, and to -1
			// when that protocol is not supported there.
			return u.getDefaultPort();
		}
		catch (NoSuchMethodError e) {
			// URL.getDefaultPort() is unavailable, look the port up by protocol
			try {
				return ProtocolUtil.getDefaultPort(u.getProtocol());
			}
			catch (HttpUtils.UnsupportedProtocolException e2) {
				return -1;
			}
		}
	}

	public static URL withDefaultPort(URL u) throws MalformedURLException {
		if (u.getPort() == -1) {
			// A -1 from defaultPort yields a URL that still has no explicit port; a null file
			// becomes an empty string.
			return new URL(u.getProtocol(), u.getHost(), defaultPort(u), u.getFile() != null ? u.getFile() : "");
		}
		else {
			return u;
		}
	}

}
