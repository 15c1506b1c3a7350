/*
 * Offers defaultPort as a short name for ProtocolUtil.getDefaultPort, with the same results and
 * exception.
 */
package com.xk72.util;

import com.xk72.proxy.http.HttpUtils;

public final class Protocols {

    private Protocols() {
    }

    public static int defaultPort(String protocol) throws HttpUtils.UnsupportedProtocolException {
        return ProtocolUtil.getDefaultPort(protocol);
    }
}
