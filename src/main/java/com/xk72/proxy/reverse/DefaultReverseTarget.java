/*
 * Provides a fixed ReverseTarget: a host string returned as the host-and-port value, the source
 * and target locations, a root path of "/" and null for both protocol and query.
 * ReverseProxyRewriter reads these values to map response URLs and cookies back to the source.
 */
package com.xk72.proxy.reverse;

import com.xk72.net.Location;

class DefaultReverseTarget implements ReverseTarget {

    /**
     * May contain a ":port" suffix; the rewriter splits it on the first colon.
     */
    final String host;
    final Location sourceLocation;
    final Location targetLocation;

    ReverseTargetFactory owner;

    DefaultReverseTarget(ReverseTargetFactory owner, final String host, final Location sourceLocation, final Location targetLocation) {
        this.host = host;
        this.sourceLocation = sourceLocation;
        this.targetLocation = targetLocation;
    }

    @Override
    public String getQuery() {
        return null;
    }

    @Override
    public String getRootPath() {
        // Passed by the rewriter to CertificateMatcher when it builds source paths.
        return "/";
    }

    @Override
    public String getHostAndPort() {
        return this.host;
    }

    @Override
    public String getProtocol() {
        return null;
    }

    @Override
    public Location getSourceLocation() {
        return this.sourceLocation;
    }

    @Override
    public Location getTargetLocation() {
        return this.targetLocation;
    }
}
