/*
 * Handles client connections for a ReverseProxyServer and points every request at the server's
 * single configured host and port. A connection with no request line gets a synthesized CONNECT
 * line to that host, and each request path is turned into an absolute http URL for it before the
 * base SSL HTTP handler continues. Once a request is prepared, its original Host header is saved
 * on the event. When getRewriteHost() is false, the Host header is replaced, and a Referer that
 * points back at this proxy from the local machine is rewritten to name the target.
 */
package com.xk72.proxy.reverse;

import com.xk72.util.ProtocolUtil;
import com.xk72.protobuf.MessageReader;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.ssl.SSLHttpProxyHandler;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class ReverseProxyHandler extends SSLHttpProxyHandler {

    /**
     * Event attribute key under which the client's original Host value is stored.
     */
    private static String ORIGINAL_HOST_KEY = "ReverseProxyHandler.ORIGINAL_HOST";

    private ReverseProxyServer server;

    public ReverseProxyHandler(ReverseProxyServer server) {
        super(server);

        this.server = server;
    }

    @Override
    protected final String parseRequestLine(ProxyEvent pe) throws ProxyException {
        HttpFields fields = (HttpFields)pe.getRequestHeader();
        String uri = fields.getFirstLine();
        // Without a request line, a CONNECT line is built so the base parser has a tunnel request
        // to work on; a port of -1 falls back to 443. For example, host h with port -1 gives
        // "CONNECT h:443 HTTP/1.0".
        if (uri == null) {
            // Create a CONNECT request
            uri = "CONNECT " + this.server.getHost() + ":" + (this.server.getPort() != -1 ? "" + this.server.getPort() : "443") + " HTTP/1.0";
            fields.setFirstLine(uri);
        }

        return super.parseRequestLine(pe);
    }

    @Override
    protected final void parseRequestUrl(final ProxyEvent pe, String uri) throws ProxyException {
        // Rewrite the request for the target
        uri = "http://" + this.server.getHost() + ((this.server.getPort() != -1 && !ProtocolUtil.isDefaultPort(this.server.getPort(), "http")) ? (":" + this.server.getPort()) : "") + uri;

        super.parseRequestUrl(pe, uri);
    }

    @Override
    protected final void onRequestPrepared(ProxyEvent pe) {
        // Store the original Host header
        pe.setAttribute(ORIGINAL_HOST_KEY, pe.getRequestHeader().get("Host"));
        // Here the default-port test uses the event's protocol, so port 443 is left out for https.
        if (!this.server.getRewriteHost()) {
            // Replace the 'Host' header
            pe.getRequestHeader().removeField("Host");
            pe.getRequestHeader().addField("Host", this.server.getHost() + ((this.server.getPort() != -1 && !ProtocolUtil.isDefaultPort(this.server.getPort(), pe.getProtocol())) ? (":" + this.server.getPort()) : ""));

            // Fix up the Referer header, if necessary
            final String referrer = pe.getRequestHeader().getField("Referer");
            if (referrer != null) {
                // A Referer that is not a valid URL, or whose host does not resolve, is left
                // unchanged.
                try {
                    final URL referrerURL = new URL(referrer);
                    // Only referrers aimed at this proxy's listening port are considered; a
                    // Referer with no port matches only a listener on port 80.
                    if (referrerURL.getPort() == this.server.getLocalPort() || (referrerURL.getPort() == -1 && this.server.getLocalPort() == 80)) {
                        boolean localReferrer = false;
                        final InetAddress referrerHost = MessageReader.resolveHost(referrerURL.getHost());
                        final InetAddress localHost = InetAddress.getLocalHost();
                        // The referrer counts as local when it and the client are both this
                        // machine's address, when it is link-local, or when it and the client are
                        // both loopback.
                        if (referrerHost.equals(localHost) && pe.getClientAddress().equals(localHost)) {
                            localReferrer = true;
                        }
                        else {
                            try {
                                if (referrerHost.isLinkLocalAddress() || (referrerHost.isLoopbackAddress() && pe.getClientAddress().isLoopbackAddress())) {
                                    localReferrer = true;
                                }
                            }
                            catch (NoSuchMethodError ex) {
                                // Ignore
                            }
                        }
                        if (localReferrer) {
                            // The Referer header is coming from local machine, rewrite it
                            final String fixedReferrer = referrerURL.getProtocol() + "://" + this.server.getHost() + ((this.server.getPort() != -1) ? (":" + this.server.getPort()) : "") + referrerURL.getFile();
                            pe.getRequestHeader().removeField("Referer");
                            pe.getRequestHeader().addField("Referer", fixedReferrer);
                        }
                    }
                }
                catch (MalformedURLException ex) {
                    // Ignore
                }
                catch (UnknownHostException ex) {
                    // Ignore
                }
            }
        }
    }
}
