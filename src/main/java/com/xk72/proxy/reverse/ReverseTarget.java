/*
 * Describes the source and target sides of a reverse-proxied request, which ReverseProxyRewriter
 * uses to map response URLs back.
 */
package com.xk72.proxy.reverse;

import com.xk72.net.Location;

public interface ReverseTarget {
    String getProtocol();

    String getHostAndPort();

    String getRootPath();

    String getQuery();

    Location getSourceLocation();

    Location getTargetLocation();
}
