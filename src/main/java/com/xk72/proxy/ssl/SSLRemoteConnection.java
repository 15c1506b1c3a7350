/*
 * Opens the upstream side of an intercepted tunnel. For secure protocols it layers a client-mode
 * SSLSocket over the superclass's endpoint and replaces the buffered streams with ones on that
 * socket. A failed handshake marks the connection and triggers another attempt with the next
 * untried protocol choice, until the fallback to all supported protocols has also failed.
 * Protocols that succeed after a failure are kept per host in a static map shared by all
 * connections. A HandshakeListener records peer certificates and lets the client-side handler wait
 * for the handshake.
 */
package com.xk72.proxy.ssl;

import com.xk72.util.ProtocolUtil;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.chain.ProxyConnectionContext;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.ByteSink;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class SSLRemoteConnection extends ConnectRemoteConnection
{
    /**
     * Package-visible so HandshakeListener logs through it.
     */
    final static Logger log = Logger.getLogger("com.xk72.proxy.ssl.SSLRemoteConnection");

    private final static String tls11Protocol = "TLSv1.1";
    private final static String tls12Protocol = "TLSv1.2";
    private final static String sslv2HelloProtocol = "SSLv2Hello";

    /**
     * Keyed by host name; concurrent because every connection reads and writes it.
     */
    private static final Map<String, String[]> rememberedProtocols = new ConcurrentHashMap<String, String[]>();


    public SSLRemoteConnection(ProxyConnectionContext context, ProxyEvent event)
    {
        super(context, event);
    }

    /**
     * Written by HandshakeListener on completion; null before that or if the peer was unverified.
     */
    Certificate[] peerCertificates;

    public final Certificate[] getPeerCertificates()
    {
        return peerCertificates;
    }

    public final boolean waitForHandshake()
    {
        // No listener exists for plain connections or when the handshake was skipped, so those
        // return true at once.
        if (handshakeListener != null)
        {
            return handshakeListener.awaitHandshake();
        }
        else
        {
            return true;
        }
    }

    private HandshakeListener handshakeListener;

    private boolean secure;

    private boolean isSecure() { return secure; }

    @Override
    public final boolean shouldReconnect(ProxyEvent event)
    {
        // A connection opened for http while the event is now https, or the reverse, always
        // reconnects.
        if (ProtocolUtil.isSecure(event.getProtocol()) != isSecure())
        {
            return true;
        }
        else
        {
            return super.shouldReconnect(event);
        }
    }

    @Override
    public final void connectSecurely(final ProxyEvent event) throws ProxyException, IOException
    {
        if (ProtocolUtil.isSecure(event.getProtocol()))
        {
            secure = true;

            // The superclass call runs first and the SSL socket below is layered over its
            // endpoint.
            super.connectSecurely(event);
            if (!skipSslHandshake)
            {
                try
                {
                    // Create SSL Context
                    final SSLContext context = SSLContextFactory.createContextForHostPort(event.getHost(), event.getPortOrDefault());
                    // Create the client socket
                    final SSLSocketFactory factory = context.getSocketFactory();
                    // autoClose true ties the endpoint's lifetime to the SSL socket; the host and
                    // port are passed for the SSL layer's use.
                    final SSLSocket socket = (SSLSocket)factory.createSocket(endpoint, event.getHost(), event.getPortOrDefault(), true);

                    // try and use the most secure protocols this platform supports

                    String[] enabledProtocols = selectProtocols(event, socket);
                    if (enabledProtocols != null)
                    {
                        log.fine("Connecting to " + event.getHost() + " with enabled protocols " + Arrays.toString(enabledProtocols));
                        try
                        {
                            socket.setEnabledProtocols(enabledProtocols);
                        }
                        catch (IllegalArgumentException e)
                        {
                            // Happens when the chosen list, for example a remembered one, is not
                            // accepted by this socket.
                            log.info("Falling back to all protocols for " + event.getHost() + " due to " + e);
                            socket.setEnabledProtocols(socket.getSupportedProtocols());
                            fellBackToAllProtocols = true;
                        }
                    }
                    else
                    {
                        // A null choice means every protocol has been tried, so all supported
                        // protocols are enabled and no further fallback follows.
                        log.info("Exhausted available protocols for " + event.getHost());
                        socket.setEnabledProtocols(socket.getSupportedProtocols());
                        fellBackToAllProtocols = true;
                    }

                    handshakeListener = new HandshakeListener(this, event);
                    socket.addHandshakeCompletedListener(handshakeListener);
                    socket.setUseClientMode(true);
                    // Blocks until the handshake completes or throws an SSLException, which is
                    // caught below.
                    socket.startHandshake();

                    // The socket and streams are replaced only after a successful handshake.
                    this.socket = socket;
                    bufferedOutput = new ByteSink(new BufferedOutputStream(socket.getOutputStream()));
                    bufferedInput = new ByteLineStream(socket.getInputStream());

                    if (handshakeFailed)
                    {
                        // Stores the protocols that worked only when an earlier attempt on this
                        // connection failed.
                        rememberedProtocols.put(event.getHost(), socket.getEnabledProtocols());
                    }
                }
                catch (SSLException ex)
                {
                    // retry with other protocols until all of them have been tried
                    handshakeFailed = true;
                    // Drops any remembered entry for the host so selection returns to untried
                    // protocols.
                    rememberedProtocols.remove(event.getHost());
                    if (!fellBackToAllProtocols)
                    {
                        log.info("Handshake exception for " + event.getHost() + ", attempting with different protocols: " + ex);
                        // triedProtocols and the fallback flag live on this instance, so each
                        // later selection on it skips what was already offered.
                        execute(event);
                    }
                    else
                    {
                        // Once all supported protocols were enabled and still failed, the
                        // exception propagates.
                        throw ex;
                    }
                }
            }
        }
        else
        {
            // not ssl
            secure = false;
            super.connectSecurely(event);
        }
    }

    private boolean handshakeFailed;
    private boolean fellBackToAllProtocols;

    /**
     * Runs the same selection and handshake as connectSecurely but lets an SSLException reach the
     * caller instead of retrying.
     */
    private void performHandshake(ProxyEvent event) throws IOException
    {
        // Create SSL Context
        final SSLContext context = SSLContextFactory.createContextForHostPort(event.getHost(), event.getPortOrDefault());
        // Create the client socket
        final SSLSocketFactory factory = context.getSocketFactory();
        final SSLSocket socket = (SSLSocket)factory.createSocket(endpoint, event.getHost(), event.getPortOrDefault(), true);

        // try and use the most secure protocols this platform supports

        String[] enabledProtocols = selectProtocols(event, socket);
        if (enabledProtocols != null)
        {
            log.fine("Connecting to " + event.getHost() + " with enabled protocols " + Arrays.toString(enabledProtocols));
            try
            {
                socket.setEnabledProtocols(enabledProtocols);
            }
            catch (IllegalArgumentException e)
            {
                log.info("Falling back to all protocols for " + event.getHost() + " due to " + e);
                socket.setEnabledProtocols(socket.getSupportedProtocols());
                fellBackToAllProtocols = true;
            }
        }
        else
        {
            log.info("Exhausted available protocols for " + event.getHost());
            socket.setEnabledProtocols(socket.getSupportedProtocols());
            fellBackToAllProtocols = true;
        }

        handshakeListener = new HandshakeListener(this, event);
        socket.addHandshakeCompletedListener(handshakeListener);
        socket.setUseClientMode(true);
        socket.startHandshake();

        this.socket = socket;
        bufferedOutput = new ByteSink(new BufferedOutputStream(socket.getOutputStream()));
        bufferedInput = new ByteLineStream(socket.getInputStream());

        if (handshakeFailed)
        {
            rememberedProtocols.put(event.getHost(), socket.getEnabledProtocols());
        }
    }

    /**
     * Protocols already offered by this connection; never cleared.
     */
    private Set<String> triedProtocols = new HashSet<String>();

    /**
     * Scans from the last supported protocol back. With [SSLv2Hello, SSLv3, TLSv1, TLSv1.1,
     * TLSv1.2], successive calls give {TLSv1.1, TLSv1.2}, then {TLSv1}, then {SSLv3}, then null on
     * reaching SSLv2Hello.
     */
    private String[] selectProtocols(ProxyEvent e, SSLSocket socket)
    {
        final String[] supportedProtocols = socket.getSupportedProtocols();
        final String[] rememberedProtocols = SSLRemoteConnection.rememberedProtocols.get(e.getHost());
        if (rememberedProtocols == null)
        {
            // find a protocol we haven't tried yet that is supported
            for (int i = supportedProtocols.length - 1; i >= 0; --i)
            {
                final String protocol = supportedProtocols[i];
                if (!triedProtocols.contains(protocol))
                {
                    triedProtocols.add(protocol);

                    // - TLS 1.2 is tried together with TLS 1.1 when that comes just before it
                    // - SSLv2Hello is not tried on its own
                    // - otherwise use this protocol only

                    if (tls12Protocol.equals(protocol))
                    {
                        // TLSv1.2 is offered alone when TLSv1.1 was already tried or is not the
                        // entry just before it.
                        if (!triedProtocols.contains(tls11Protocol))
                        {
                            // if TLS 1.1 is available
                            if (i > 0 && tls11Protocol.equals(supportedProtocols[i - 1]))
                            {
                                // return both TLS 1.1 and 1.2
                                triedProtocols.add(tls11Protocol);
                                return new String[]{ tls11Protocol, tls12Protocol };
                            }
                        }
                    }
                    else if (sslv2HelloProtocol.equals(protocol))
                    {
                        // Null here makes the caller enable all supported protocols, as does the
                        // null returned when every protocol has been tried.
                        return null;
                    }

                    return new String[] { protocol };
                }
            }

            return null;
        }
        else
        {
            log.fine("Using remembered protocols for host " + e.getHost() + ": " + Arrays.toString(rememberedProtocols));
            // A remembered list bypasses triedProtocols entirely.
            return rememberedProtocols;
        }
    }
}
