/*
 * Extends the HTTP proxy handler so a CONNECT tunnel can be intercepted as TLS.
 * handleConnectRequest asks an SslProxyingListener context whether to intercept and marks the
 * event with an attribute. Each later hook checks that attribute and defers to the superclass when
 * it is absent. When it is present, the hooks report https, open an SSLRemoteConnection upstream,
 * and serve the client through a server-mode SSLSocket whose certificate mirrors the upstream
 * server's. The error hooks turn socket and handshake failures into event exceptions and notes.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.handler.ProxyHandlerContext;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpExchangeHandler;
import com.xk72.proxy.http.HttpProxyHandler;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.FilteredSocket;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

public class SSLHttpProxyHandler extends HttpProxyHandler
{
    /**
     * Any value under this key marks an event as intercepted; only Boolean.TRUE is ever stored.
     */
    private final static String sslProxiedAttribute = "SSLHttpProxyHandler.SSLProxied";
    private static String testEventAttribute = "SSLHttpProxyHandler.TEST_EVENT";
    /**
     * Kept as the concrete context so it can be tested against and cast to SslProxyingListener.
     */
    private final ProxyHandlerContext handlerContext;

    public SSLHttpProxyHandler(final ProxyHandlerContext context)
    {
        super(context);

        this.handlerContext = context;
    }

    /**
     * Interception needs three conditions: the context is an SslProxyingListener, SSL support is
     * available, and the listener enables this host. Each failed condition adds its own note and
     * the tunnel proceeds unintercepted.
     */
    @Override
    protected final RemoteConnection handleConnectRequest(RemoteConnection r, HttpExchangeHandler f) throws ProxyException, IOException
    {
        // See if we're installed
        if (handlerContext instanceof SslProxyingListener)
        {
            // See if it's been enabled
            if (SslSupport.isAvailable())
            {
                // Let's see, then - is it enabled for this particular host+port?
                final boolean enabled = ((SslProxyingListener) handlerContext).isSslProxied(currentEvent, f);
                try
                {
                    if (enabled)
                    {
                        // The attribute is set before the superclass handles the request, so any
                        // hook reached after this point sees the event as intercepted.
                        currentEvent.setAttribute(sslProxiedAttribute, Boolean.TRUE);
                    }
                    else
                    {
                        currentEvent.addToListAttribute("com.xk72.charles.NOTES", "SSL Proxying not enabled for this host: enable in Proxy Settings, SSL locations");
                    }
                    // Returns from inside the try, so onProxyFinished runs whether this returns or
                    // throws, and only in this branch; the call at the end is reached only by the
                    // other two branches.
                    return super.handleConnectRequest(r, f);
                }
                finally
                {
                    ((SslProxyingListener) handlerContext).onProxyFinished(currentEvent);
                }
            }
            else
            {
                currentEvent.addToListAttribute("com.xk72.charles.NOTES", "SSL Proxying unavailable in this version of Java");
            }
        }
        else
        {
            currentEvent.addToListAttribute("com.xk72.charles.NOTES", "SSL Proxying disabled in Proxy Settings");
        }

        return super.handleConnectRequest(r, f);
    }

    @Override
    protected final String protocolForPort(ProxyEvent event)
    {
        if (event.getAttribute(sslProxiedAttribute) == null)
        {
            return super.protocolForPort(event);
        }
        else
        {
            return "https";
        }
    }

    @Override
    public final ConnectRemoteConnection createConnectConnection(ProxyHandlerContext context, ProxyEvent event)
    {
        if (event.getAttribute(sslProxiedAttribute) == null)
        {
            return super.createConnectConnection(context, event);
        }
        else
        {
            return new SSLRemoteConnection(context, event);
        }
    }

    @Override
    public final void rethrowConnectError(ProxyEvent e, SocketException se) throws SocketException
    {
        if (e.getAttribute(sslProxiedAttribute) == null)
        {
            // If the superclass returns without throwing, the checks below still run, so this
            // method always ends by throwing.
            super.rethrowConnectError(e, se);
        }

        // a connection reset by the remote SSL server is reported as a possible cipher problem
        if ("Connection reset".equals(se.getMessage()))
        {
            throw new SocketException("The remote SSL server reset the connection, possibly due to unsupported ciphers.");
        }
        else
        {
            throw se;
        }
    }

    @Override
    public final Socket wrapClientSocket(ConnectRemoteConnection r, ProxyEvent event, Socket finalSourceSocket, ByteLineStream sourceStream) throws IOException
    {
        if (event.getAttribute(sslProxiedAttribute) == null)
        {
            return super.wrapClientSocket(r, event, finalSourceSocket, sourceStream);
        }
        else
        {
            ((SSLRemoteConnection) r).waitForHandshake();

            // Waiting for the upstream handshake first makes its peer certificates available to
            // createSslContext below; this port is the client socket's remote port.
            final int port = finalSourceSocket.getPort();

            // Decorated Socket

            if (sourceStream.hasBufferedData())
            {
                // the SSL context reads through a socket decorated with the source stream
                Socket decoratedSrcSocket = new FilteredSocket(finalSourceSocket, sourceStream);
                // The SSL layer would skip bytes the line stream has already buffered from the
                // client if it read the raw socket, so it reads through this wrapper instead.
                finalSourceSocket = decoratedSrcSocket;
            }

            // The local context uses the remote server's certificate if one is available,
            // otherwise a context for the original host name.

            String hint = null;
            if (event.getOriginalHost() != null)
            {
                hint = event.getOriginalHost();
            }

            // The hint stays null when the event has no original host.
            final SSLContext context = createSslContext((SSLRemoteConnection) r, hint);

            // Create the server socket
            final SSLSocket destinationSocket = (SSLSocket) context.getSocketFactory().createSocket(finalSourceSocket, "localhost", port, true);
            // The socket is layered over the client connection with autoClose true, so closing it
            // closes that connection. Server mode makes the proxy the TLS server toward the
            // client, without requesting a client certificate.
            destinationSocket.setNeedClientAuth(false);
            destinationSocket.setUseClientMode(false);

            return destinationSocket;
        }
    }

    @Override
    public final void rethrowConnectIo(ProxyEvent event, IOException e)
    {
        if (event.getAttribute(sslProxiedAttribute) == null)
        {
            super.rethrowConnectIo(event, e);
        }
        else
        {
            // Rethrowing inside the try lets the catch clauses dispatch on the exception's type;
            // SSLHandshakeException is not a SocketException, so the first two clauses cannot
            // overlap.
            try
            {
                throw e;
            }
            catch (SocketException ex)
            {
                // never mind
                handlerContext.transactionComplete(event);
            }
            catch (SSLHandshakeException ssle)
            {
                // local certificate was not accepted
                event.setException(ssle);
                SSLHttpProxyHandler.addCertificateHint(event);
                handlerContext.transactionException(event);
            }
            catch (IOException other)
            {
                // Any other IOException escapes unchecked, although this method declares none.
                throw sneakyThrow(other);
            }
        }
    }

    @Override
    public final void rethrowTunnelIo(ProxyEvent event, IOException e)
    {
        if (event.getAttribute(sslProxiedAttribute) == null)
        {
            super.rethrowTunnelIo(event, e);
        }
        else
        {
            try
            {
                throw e;
            }
            catch (EOFException ex)
            {
                // An EOFException here means the client closed the stream before sending a
                // request.
                event.setException(new ProxyException("No request was made. Possibly the SSL certificate was rejected."));
                SSLHttpProxyHandler.addCertificateHint(event);
                handlerContext.transactionException(event);
            }
            catch (SocketException ex)
            {
                event.setException(new ProxyException("The socket was closed before a request was made.", ex));
                handlerContext.transactionException(event);
            }
            catch (SSLException ex)
            {
                // SSL failures other than EOF and socket errors are recorded as they are.
                event.setException(ex);
                handlerContext.transactionException(event);
            }
            catch (IOException other)
            {
                throw sneakyThrow(other);
            }
        }
    }

    private static void addCertificateHint(ProxyEvent e)
    {
        final String hint = "You may need to configure your browser or application to trust the Charles Root Certificate. " +
                "See SSL Proxying in the Help menu.";
        e.addToListAttribute("com.xk72.charles.NOTES", hint);
    }

    private static SSLContext createSslContext(SSLRemoteConnection sslRemoteConnection, String host)
    {
        // The first peer certificate, which a TLS peer sends as its own, is mirrored. With no
        // connection, no certificates, or a non-X.509 first certificate, a context is made for the
        // host name alone.
        if (sslRemoteConnection != null)
        {
            final Certificate[] certificates = sslRemoteConnection.getPeerCertificates();
            if (certificates != null && certificates.length > 0 && certificates[0] instanceof X509Certificate)
            {
                final X509Certificate x509 = (X509Certificate) certificates[0];
                return SSLContextFactory.createMirroredContext(x509, host);
            }
            else
            {
                return SSLContextFactory.createContextForName(host);
            }
        }
        else
        {
            return SSLContextFactory.createContextForName(host);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the original checked exception propagates while callers
        // infer T as unchecked; the RuntimeException return type only lets them write throw
        // sneakyThrow(x).
        throw (T) thrown;
    }
}
