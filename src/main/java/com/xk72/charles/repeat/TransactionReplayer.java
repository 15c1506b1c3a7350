/*
 * The base for resending a captured transaction as a new proxy transaction. Each replay builds a
 * new proxy chain carrying the proxy manager's listener, throttling, upstream and external proxy
 * settings. It creates a ProxyEvent copied from the source and announces it to the chain, then
 * opens a plain or SSL connection. ProxyHttpHandler sends the stored request, and the output meant
 * for the client goes to a null stream. Failures are reported to the chain as a completion or as
 * an exception before being rethrown, and subclasses hook in through customizeEvent.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.model.NameValuePair;
import com.xk72.charles.model.TransactionCopier;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.chain.ProxyChain;
import com.xk72.proxy.chain.ProxyConnectionContext;
import com.xk72.proxy.http.HttpRemoteConnection;
import com.xk72.proxy.http.ProxyHttpHandler;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.ByteSink;
import com.xk72.proxy.io.NullOutputStream;
import com.xk72.proxy.ProxyTransactionHandler;
import com.xk72.proxy.ssl.SSLRemoteConnection;
import com.xk72.throttle.ThrottleProxyHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

public abstract class TransactionReplayer {
    /**
     * Five minutes in milliseconds, set as the socket read timeout after connecting, so a silent
     * server ends the replay with a timeout instead of blocking the thread.
     */
    private static final int READ_TIMEOUT_MS = 300000;

    public TransactionReplayer() {
    }

    /**
     * Called from createEvent after the start time and Select property are set and before
     * transactionStarted, so attributes added here are already present when the chain first sees
     * the event.
     */
    protected void customizeEvent(Transaction transaction, ProxyTransactionHandler proxy, ProxyEvent event) {
        // Subclasses may override this to customise ProxyEvents created
        // during transaction replays
    }

    protected final ProxyEvent replayHttp(Transaction transaction, boolean customizeTransaction) throws ProxyException, IOException {
        final ProxyConnectionContext proxy = buildProxyChain(transaction);
        final ProxyEvent event = createEvent(transaction, proxy, customizeTransaction);

        final HttpRemoteConnection connection = new HttpRemoteConnection(proxy);
        try {
            connection.connect(event);

            final Socket socket = connection.getSocket();
            socket.setSoTimeout(READ_TIMEOUT_MS);

            final InputStream requestBodyInputStream = transaction.getRequestBodyStream();
            // The request body may be null, in which case no body reader is passed. The HTTP path
            // asks the chain whether an external proxy serves this host and protocol, while
            // replayHttps passes false.
            final ProxyHttpHandler handler = new ProxyHttpHandler(
                    proxy,
                    event,
                    requestBodyInputStream != null ? new ByteLineStream(requestBodyInputStream) : null,
                    new ByteSink(new NullOutputStream()), // send response to /dev/null
                    connection,
                    proxy.usesExternalProxy(event.getHost(), event.getProtocol()),
                    false);

            handler.handleRequest();

            return event;
        } catch (SocketException e) {
            try {
                handleSocketException(proxy, event, e);
            } catch (SocketException e2) {
                handleException(proxy, event, e);
            }

            throw e;
        } catch (IOException e) {
            try {
                handleIOException(proxy, event, e);
            } catch (IOException e2) {
                handleException(proxy, event, e);
            }

            throw e;
        } catch (ProxyException e) {
            handleException(proxy, event, e);

            throw e;
        } finally {
            // Close failures are ignored so they cannot replace the return value or the exception
            // already in flight; the chain is then released on every path.
            try {
                connection.close();
            } catch (IOException e) {
                // Ignored
            }

            proxy.release();
        }
    }

    /**
     * Follows the same flow as replayHttp, except that the connection is built with the event and
     * opened with connectSecurely.
     */
    protected final ProxyEvent replayHttps(Transaction transaction, boolean customizeTransaction) throws ProxyException, IOException {
        final ProxyConnectionContext proxy = buildProxyChain(transaction);
        final ProxyEvent event = createEvent(transaction, proxy, customizeTransaction);

        final SSLRemoteConnection connection = new SSLRemoteConnection(proxy, event);
        try {
            connection.connectSecurely(event);

            final Socket socket = connection.getSocket();
            socket.setSoTimeout(READ_TIMEOUT_MS);

            final InputStream requestBodyInputStream = transaction.getRequestBodyStream();
            final ProxyHttpHandler handler = new ProxyHttpHandler(
                    proxy,
                    event,
                    requestBodyInputStream != null ? new ByteLineStream(requestBodyInputStream) : null,
                    new ByteSink(new NullOutputStream()), // send response to /dev/null
                    connection,
                    false,
                    false);

            handler.handleRequest();

            connection.close();

            return event;
        } catch (SocketException e) {
            try {
                handleSocketException(proxy, event, e);
            } catch (SocketException e2) {
                handleException(proxy, event, e);
            }

            throw e;
        } catch (IOException e) {
            try {
                handleIOException(proxy, event, e);
            } catch (IOException e2) {
                handleException(proxy, event, e);
            }

            throw e;
        } catch (ProxyException e) {
            handleException(proxy, event, e);

            throw e;
        } finally {
            try {
                connection.close();
            } catch (IOException e) {
                // Ignored
            }

            proxy.release();
        }
    }

    private void handleIOException(ProxyTransactionHandler proxy, ProxyEvent event, IOException e) throws IOException {
        final String message = e.getMessage();
        // Matched on the message text. A message containing "Connection reset by peer" or "Broken
        // pipe" records the end time and reports completion; a null or different message is
        // rethrown so the caller reports it as an exception.
        if (message != null && message.indexOf("Connection reset by peer") != -1) {
            markTransactionEnd(event);
            proxy.transactionComplete(event);
        } else if (message != null && message.indexOf("Broken pipe") != -1) {
            markTransactionEnd(event);
            proxy.transactionComplete(event);
        } else {
            throw e;
        }
    }

    private void handleSocketException(ProxyTransactionHandler proxy, ProxyEvent event, SocketException e) throws SocketException {
        final String message = e.getMessage();
        if (message != null && message.indexOf("Connection reset by peer") != -1) {
            markTransactionEnd(event);

            proxy.transactionComplete(event);
        } else if (message != null && message.indexOf("Connection reset") != -1) {
            markTransactionEnd(event);

            proxy.transactionComplete(event);
        } else {
            throw e;
        }
    }

    private void handleException(ProxyTransactionHandler proxy, ProxyEvent event, Exception e) {
        if (event.getStartTime() == null) {
            // Events that were never started are not reported
            return;
        }

        // The end time is set only if it is still unset, so an end time recorded earlier is kept.
        // The exception is attached before the chain is told about it.
        markTransactionEnd(event);
        event.setException(e);

        proxy.transactionException(event);
    }

    private static void markTransactionEnd(ProxyEvent event) {
        event.setTransactionEndIfUnset(new Date());
    }

    private ProxyConnectionContext buildProxyChain(Transaction transaction) {
        // Head and tail are the same single ProxyChain. The listener, throttling, upstream and
        // external proxy are all applied to it, in that order.
        final ProxyChain tail = new ProxyChain();
        final ProxyChain head = tail;

        configureProxy(tail);

        final ThrottleProxyHandler throttle = new ThrottleProxyHandler(null);
        // The throttling and external proxy settings are read from the current configuration on
        // each replay, so changed settings take effect on the next replay.
        ProxyManager.applyThrottling(throttle, head, CharlesContext.getInstance().getConfiguration().getThrottlingConfiguration());

        head.setUpstream(CharlesContext.getInstance().getProxyManager().getUpstream());

        ProxyManager.applyExternalProxy(head, CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration());

        return head;
    }

    private static void configureProxy(ProxyTransactionHandler tail) {
        // Adds the proxy manager's listener so events from the replay reach it.
        tail.addListener(CharlesContext.getInstance().getProxyManager().getListener());
    }

    private ProxyEvent createEvent(Transaction source, ProxyTransactionHandler proxy, boolean customizeTransaction) throws ProxyException, MalformedURLException {
        // The order of steps matters: transactionStarted fires before any request fields are
        // copied. Once the copy is done, the address, URL and header notifications fire in that
        // sequence.
        final ProxyEvent event = new ProxyEvent(proxy);

        final Date startTime = new Date();
        event.setStartTime(startTime);

        if (customizeTransaction) {
            event.addToListAttribute(TransactionCopier.TRANSACTION_PROPERTIES, new NameValuePair("Select", Boolean.TRUE));
        }

        customizeEvent(source, proxy, event);

        proxy.transactionStarted(event);

        event.setMethod(source.getMethod());
        event.setProtocol(source.getProtocol());
        event.setHost(source.getHost());
        event.setPort(source.getPort());
        event.setFile(source.getFile());
        event.setProtocolVersion(source.getProtocolVersion());
        // The event gets a clone of the header rather than the stored object; a null header stays
        // null.
        event.setRequestHeader(source.getRequestHeader() != null ? (Fields) source.getRequestHeader().clone() : null);
        // The default port comes from the scheme of the source URL, for example 443 for https,
        // separately from the explicit port copied above. A MalformedURLException from toURL
        // propagates out of createEvent.
        event.setDefaultPort(source.toURL().getDefaultPort());

        proxy.receivedRequestAddress(event);
        proxy.receivedRequestURL(event);
        proxy.receivedRequestHeader(event);
        return event;
    }
}
