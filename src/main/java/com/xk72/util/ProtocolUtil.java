package com.xk72.util;

import com.xk72.proxy.http.HttpUtils;

/**
 * Facts about the URL schemes the proxy handles: http and ws are plain, https and wss run over
 * SSL.
 */
public final class ProtocolUtil {

    private ProtocolUtil() {
    }

    /**
     * Matching ignores case; null or any other scheme throws.
     */
    public static int getDefaultPort(String protocol) throws HttpUtils.UnsupportedProtocolException {
        if ("http".equalsIgnoreCase(protocol) || "ws".equalsIgnoreCase(protocol)) {
            return 80;
        }
        if (isSecure(protocol)) {
            return 443;
        }
        throw new HttpUtils.UnsupportedProtocolException(protocol);
    }

    /**
     * False for a protocol without a known default port.
     */
    public static boolean isDefaultPort(int port, String protocol) {
        // Example: (443, "WSS") gives true and (80, "ftp") gives false.
        try {
            return port == getDefaultPort(protocol);
        } catch (HttpUtils.UnsupportedProtocolException e) {
            return false;
        }
    }

    public static boolean isSecure(String protocol) {
        return "https".equalsIgnoreCase(protocol) || "wss".equalsIgnoreCase(protocol);
    }
}
