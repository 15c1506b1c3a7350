/*
 * Read-only view of an upstream proxy's configuration: whether it is active, its host, port and
 * resolved address, and credentials with a domain. getMutable hands back an editable form.
 */
package com.xk72.proxy;

import java.net.InetAddress;
import java.net.UnknownHostException;

public interface ProxySettings {
    static final String HTTP_SCHEME = "http";
    static final String HTTPS_SCHEME = "https";
    static final String SOCKS_SCHEME = "socks";

    boolean isActive();

    String getHost();

    /**
     * Resolves the host, and throws when it cannot be resolved.
     */
    InetAddress getInetAddress() throws UnknownHostException;

    String getPassword();

    int getPort();

    boolean isRequiresAuthentication();

    String getDomain();

    String getUsername();

    MutableProxySettings getMutable();

}
