package com.xk72.proxy.ssl.server;

import com.xk72.charles.lib.IPRange;
import com.xk72.proxy.HttpErrorWriter;
import com.xk72.proxy.NtlmMessage;
import com.xk72.proxy.ProxyDenyException;
import com.xk72.proxy.handler.ProxyHandlerContext;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.ssl.SSLHttpProxyHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The listening HTTP proxy: each client gets an SSLHttpProxyHandler, which tunnels CONNECTs or
 * proxies the SSL inside them. Clients outside the access control ranges are refused. Made a
 * SOCKS proxy, each client gets a SocksProxyHandler instead.
 */
public class ProxyServerBase extends ProxyHandlerContext {

    private static final Logger logger = Logger.getLogger("com.xk72.proxy.ssl.server.ProxyServerBase");

    /**
     * Read once into a local by each user, so a setter call in between cannot change the value
     * being tested and used.
     */
    private volatile List<IPRange> accessControl;
    private volatile Set<Integer> socksHttpPorts;

    @Override
    protected NtlmMessage createConnectionHandler() {
        // Chosen per connection, so setSocks affects connections accepted after it.
        Set<Integer> httpPorts = socksHttpPorts;
        return httpPorts != null ? new SocksProxyHandler(this, httpPorts) : new SSLHttpProxyHandler(this);
    }

    /**
     * Makes this a SOCKS proxy whose connections to the given ports are proxied as HTTP.
     */
    public final void setSocks(Set<Integer> httpPorts) {
        socksHttpPorts = httpPorts;
        setTransparent(true);
    }

    /**
     * The client address ranges allowed to use the proxy; null allows every client.
     */
    public final void setAccessControl(List<IPRange> accessControl) {
        this.accessControl = accessControl;
    }

    public final boolean isAllowed(InetAddress address) {
        List<IPRange> ranges = accessControl;
        // this machine may always use its proxy
        if (ranges == null || address.isLoopbackAddress()) {
            return true;
        }
        for (IPRange range : ranges) {
            if (range.match(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A refused client gets a 403 page once its request header has been read.
     */
    @Override
    protected void handleConnection(Socket socket) {
        if (isAllowed(socket.getInetAddress())) {
            super.handleConnection(socket);
            return;
        }
        logger.info("Access denied to " + socket.getInetAddress().getHostAddress());
        try {
            // Waits at most 5 seconds for the header, so a client that sends nothing cannot hold
            // the connection open.
            socket.setSoTimeout(5000);
            // Reading the request first lets the client finish sending before it gets the answer.
            new HttpFields().read(new ByteLineStream(socket.getInputStream()));
        } catch (IOException e) {
            // answer anyway
        }
        try {
            // Written whether or not the header read succeeded.
            HttpErrorWriter.writeError(403, null, new ProxyDenyException("Access denied for " + socket.getInetAddress().getHostAddress()), socket.getOutputStream());
            socket.close();
        } catch (IOException e) {
            // the client has gone
        }
    }
}
