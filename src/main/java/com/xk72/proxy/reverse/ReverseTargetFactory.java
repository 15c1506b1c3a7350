package com.xk72.proxy.reverse;

import com.xk72.net.Location;
import com.xk72.proxy.ProxyEvent;

/**
 * Rewrites a reverse proxy's responses back to the address its clients used: each event's target
 * is the server's host and port, and its source is the host the client addressed.
 */
final class ReverseTargetFactory extends ReverseProxyRewriter {

    private final ReverseProxyServer server;

    ReverseTargetFactory(ReverseProxyServer server) {
        this.server = server;
    }

    @Override
    protected boolean isRewriteEnabled() {
        return true;
    }

    /**
     * The client's Host header as the handler kept it, else the address the client connected to.
     */
    @Override
    protected ReverseTarget findTarget(ProxyEvent pe) {
        // Absent when the handler kept no Host header for this event.
        String host = (String) pe.getAttribute("ReverseProxyHandler.ORIGINAL_HOST");
        if (host == null) {
            host = pe.getClientLocalAddress().getHostAddress() + ":" + pe.getClientLocalPort();
        }
        // -1 means no port was configured: 443 for a secure server, else 80.
        int targetPort = server.getPort() != -1 ? server.getPort() : (server.getSecure() ? 443 : 80);
        Location source = new Location("http", host, server.getLocalPort(), "/*");
        Location target = new Location(null, server.getHost(), targetPort, null);
        return new DefaultReverseTarget(this, host, source, target);
    }
}
