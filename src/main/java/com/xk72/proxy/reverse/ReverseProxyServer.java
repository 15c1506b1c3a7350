/*
 * Proxy server that accepts connections on a local port and forwards every request to one
 * configured host and port. The constructor makes it transparent and registers a
 * ReverseTargetFactory listener. Each new connection gets a ReverseProxyHandler, which reads the
 * host, port and rewriteHost settings from this server. main() starts one such server for each
 * command-line argument.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.NtlmMessage;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.io.IOException;
import java.util.StringTokenizer;

public class ReverseProxyServer extends ProxyServerBase {

    private String host;
    /**
     * -1 means no port was set: the handler then uses 443 in a synthesized CONNECT line and adds
     * no port to the Host header or request URL.
     */
    private int port = -1;

    private boolean secure;

    private boolean rewriteHost;

    /**
     * Each argument must be "listenPort:host:port", for example "8080:localhost:80". Any other
     * number of colon-separated parts throws IllegalArgumentException, and a non-numeric port
     * throws NumberFormatException from parseInt. Because the host cannot contain a colon, an IPv6
     * literal cannot be given.
     */
    public static void main(final String[] targets) throws IOException {
        for (final String target : targets) {
            StringTokenizer st;
            if ((st = new StringTokenizer(target, ":")).countTokens() != 3) {
                throw new IllegalArgumentException(target);
            }
            else {
                final int listenPort = Integer.parseInt(st.nextToken());
                final String host = st.nextToken();
                final int port = Integer.parseInt(st.nextToken());
                final ReverseProxyServer rev = new ReverseProxyServer();
                rev.setHost(host);
                rev.setPort(port);
                // Binds a separate server for each argument, so one call can start several reverse
                // proxies.
                rev.bind(listenPort);
                System.out.println("Started reverse proxy from " + listenPort + " to " + host + ":" + port);
            }
        }
    }

    public ReverseProxyServer() {
        setTransparent(true);
        addListener(new ReverseTargetFactory(this));
	}

    @Override
    protected final NtlmMessage createConnectionHandler() {
        return new ReverseProxyHandler(this);
    }

    public final String getHost() {
        return host;
    }

    public final void setHost(final String host) {
        this.host = host;
    }

    public final int getPort() {
        return port;
    }

    public final void setPort(final int port) {
        this.port = port;
    }

    public final boolean getRewriteHost() {
        return rewriteHost;
    }

    public final void setRewriteHost(final boolean rewriteHost) {
        this.rewriteHost = rewriteHost;
    }

    public final boolean getSecure() {
		return secure;
	}

    public final void setSecure(final boolean secure) {
		this.secure = secure;
	}

}
