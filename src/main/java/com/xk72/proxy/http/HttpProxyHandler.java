/*
 * Runs one client connection of an HTTP proxy. handle reads request headers in a loop, parses the
 * request line and URL, and forwards each request over an HTTP or SSL remote connection, keeping
 * that connection between iterations so a later request can reuse it. CONNECT requests go to
 * handleConnectRequest, which opens a tunnel connection and answers 200 unless the connection is
 * transparent. It then sniffs the first client bytes to choose between parsing HTTP requests
 * inside the tunnel, WebSocket upgrades included, and relaying raw bytes through two copier
 * threads. The fields currentEvent, clientInput and clientOutput are shared by all methods and are
 * replaced when new transactions start or the client socket is wrapped. Exceptions that escape the
 * loop are turned into error responses or a quiet completion by handle's catch blocks.
 */
package com.xk72.proxy.http;

import com.xk72.amf.AmfHandler;
import com.xk72.proxy.Fields;
import com.xk72.proxy.HttpErrorWriter;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyDenyException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.handler.ProxyHandler;
import com.xk72.proxy.handler.ProxyHandlerContext;
import com.xk72.proxy.handler.TunnelClientToServerCopier;
import com.xk72.proxy.handler.TunnelServerToClientCopier;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.ByteSink;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.StreamCopier;
import com.xk72.proxy.io.TimedInputStream;
import com.xk72.proxy.ssl.SSLRemoteConnection;
import com.xk72.proxy.websocket.WebSocketClientToServerCopier;
import com.xk72.proxy.websocket.WebSocketServerToClientCopier;
import com.xk72.throttle.ProxyAbortIOException;
import com.xk72.util.ProtocolUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;

/**
 * Subclasses can override these protected methods to change how connections are created, how the
 * client socket is wrapped, how connect and tunnel errors are rethrown, how a port maps to a
 * protocol, and what happens once a request is prepared.
 */
public class HttpProxyHandler extends ProxyHandler implements AmfHandler {

  private static final Logger logger = Logger.getLogger("com.xk72.proxy.http.HttpProxyHandler");

  /**
   * Event attribute key. When the CONNECT event carries any value under it, requests inside the
   * tunnel take their host from the Host header instead of from the CONNECT target.
   */
  private static String hostNameIsRawAttribute = "HttpProxyHandler.HOST_NAME_IS_RAW";
  /**
   * Event for the transaction in progress. It is replaced for each request on a persistent
   * connection and inside intercepted tunnels, and error reporting always uses whatever event is
   * current here.
   */
  protected ProxyEvent currentEvent;
  /**
   * Client streams are kept for the whole connection, so bytes buffered past one request stay
   * available to the next. They are replaced only when wrapClientSocket returns a different
   * socket.
   */
  private ByteLineStream clientInput;
  private ByteSink clientOutput;

  public HttpProxyHandler(ProxyHandlerContext ctx) {
    super(ctx);
  }

  @Override
  public final void handle(Socket clientSock) {

    // The catch blocks below read host and protocol from currentEvent, so it is assigned before
    // anything that can throw.
    currentEvent = new ProxyEvent(context);

    HttpExchangeHandler exchangeHandler = new HttpExchangeHandler(clientSock);
    try {
      currentEvent.initWithClientSocket(exchangeHandler, clientSock);

      // establish persistent input stream
      clientInput = new ByteLineStream(new BufferedInputStream(clientSock.getInputStream()));
      clientOutput = new ByteSink(new BufferedOutputStream(clientSock.getOutputStream()));

      // Holds the connection left open by the previous request so the next request can reuse it.
      // Null after a request ends the loop, and the finally block closes whatever is still held.
      RemoteConnection lastRemoteConnection = null;
      try {
        while (true) {
          // Checked before blocking on the next request, so a client that closed after a
          // keep-alive response ends the loop without an error.
          if (exchangeHandler.isClientClosed(true)) {
            // Client quit
            break;
          }

          try {
            // EOF while reading headers means the client closed between requests, and the loop
            // ends without reporting anything. endRead runs whether or not the read succeeds.
            readRequestHeaders(currentEvent, clientInput);
          } catch (EOFException e) {
            // Client closed connection
            break;
          }
          finally {
            exchangeHandler.endRead();
          }

          // the request line will vary depending on proxy and/or method
          String reqFile = parseRequestLine(currentEvent);

          String method = currentEvent.getMethod();
          if (method.equals("CONNECT")) {
            // CONNECT carries host:port rather than a URL, and the split is at the last colon. For
            // example, "example.com:443" gives host example.com and port 443.
            int portSep = reqFile.lastIndexOf(':');
            if (portSep == -1) {
              throw new ProxyException("CONNECT request didn't include a port: " + reqFile);
            }
            String serverHost = reqFile.substring(0, portSep);
            int serverPort = Integer.parseInt(reqFile.substring(portSep + 1));
            currentEvent.setHost(serverHost);
            currentEvent.setPort(serverPort);
            // The CONNECT port is also used as the default port. handleConnectRequest may replace
            // both values when protocolForPort recognises the port.
            currentEvent.setDefaultPort(serverPort);

            // handleConnectRequest returns null once the tunnel has finished, which ends the loop.
            // It returns the connection only when external proxy negotiation has already written
            // its own reply to the client.
            lastRemoteConnection = handleConnectRequest(lastRemoteConnection, exchangeHandler);

          } else {  // regular request

            // Fills host, port, file, protocol and default port from the request target.
            // Origin-form paths are accepted only when transparent proxying applies.
            parseRequestUrl(currentEvent, reqFile);

            // The callbacks fire in the order receivedRequestAddress, onRequestPrepared,
            // receivedRequestURL, receivedRequestHeader. handleResponseHeaders uses the same order
            // for requests inside a tunnel.
            context.receivedRequestAddress(currentEvent);
            
            // callback to allow subclasses to perform additional inspection/modification
            onRequestPrepared(currentEvent);

            context.receivedRequestURL(currentEvent);

            HttpRemoteConnection remoteConnection;
            try {

              context.receivedRequestHeader(currentEvent);  
              
              // now contact the remote server and forward the request
              // and response until either side stops sending data
              final String protocol = currentEvent.getProtocol();
              
              // Set when the kept connection cannot serve this event. That connection is closed
              // but still passed on, and processProxiedRequest calls connect on it when
              // isConnected reports false.
              boolean keepAlivePending = false;
              // ws shares the plain HTTP path because the upgrade is detected later from the
              // headers. A previous connection of another kind, such as a CONNECT tunnel or an SSL
              // connection, is closed rather than reused.
              if ("http".equals(protocol) || "ws".equals(protocol)) {
                if (lastRemoteConnection instanceof HttpRemoteConnection) {
                  remoteConnection = (HttpRemoteConnection)lastRemoteConnection;
                  currentEvent.setKeptAlive(true);
                  keepAlivePending = remoteConnection.requiresNewConnection(currentEvent);
                  if (keepAlivePending) {
                    remoteConnection.close(); // cannot be reused for this event
                  }
                } else {
                  if (lastRemoteConnection != null) {
                    lastRemoteConnection.close();
                  }
                  // With a null previous connection this simply creates a new, unconnected
                  // HttpRemoteConnection.
                  remoteConnection = obtainHttpHandler(currentEvent, null);
                }
                // Returns the connection when it may be kept alive. It returns null after closing
                // it, and null ends the loop below.
                lastRemoteConnection = processProxiedRequest(remoteConnection, exchangeHandler);
              } else if (ProtocolUtil.isSecure(currentEvent.getProtocol())) {
                if (lastRemoteConnection instanceof SSLRemoteConnection) {
                  // The SSL connection is held in the HttpRemoteConnection variable, so both
                  // branches share processProxiedRequest.
                  remoteConnection = (SSLRemoteConnection)lastRemoteConnection;
                  currentEvent.setKeptAlive(true);
                  keepAlivePending = ((SSLRemoteConnection) remoteConnection).requiresNewConnection(currentEvent);
                  if (keepAlivePending) {
                    remoteConnection.close(); // cannot be reused for this event
                  }
                } else {
                  if (lastRemoteConnection != null) {
                    lastRemoteConnection.close();
                  }
                  remoteConnection = obtainSslHandler(currentEvent, null);
                }
                lastRemoteConnection = processProxiedRequest(remoteConnection, exchangeHandler);
              } else {
                // Any other scheme is rejected here. The ProxyException reaches the outer catch
                // and ends the connection with a 503 reply.
                throw new ProxyException("Unsupported protocol \"" + currentEvent.getProtocol() + "\" in request \"" + reqFile + "\"");
              }
            } catch (ProxyDenyException e) {
              // A denied request still has its body read and discarded, so the next request on
              // this connection starts at a header boundary. After the 403, the loop goes on
              // unless HTTP/1.0 or a close request demands that the connection be dropped.
              boolean closeConnection = drainRequestBody(currentEvent.getRequestHeader(), clientInput);            
              reportErrorResponse(e, HttpURLConnection.HTTP_FORBIDDEN, "deny", false, closeConnection, true);
              if (closeConnection) {
                break;
              }
            }

          }

          if (lastRemoteConnection == null) {
            // remote connection was closed for some reason
            break;
          }

          // prepare to process a new transaction
          ProxyEvent originalEvent = currentEvent;
          // The finished event is left with the context. The next request gets a new event,
          // initialised from the exchange handler and the previous event.
          currentEvent = new ProxyEvent(context);          
          currentEvent.initWithTransaction(exchangeHandler, originalEvent);
        }
      } finally {
        // Runs on both break and exception, so a kept-alive remote connection is closed when the
        // client leaves. A failure to close is only logged, so it cannot replace the exception
        // already in flight.
        if (lastRemoteConnection != null) {
          try {
            lastRemoteConnection.close();
          } catch (IOException e) {
            logger.log(Level.WARNING, "HttpProxyHandler: failed to close remote connection: " + e, e);
          }
        }
      }
    } catch (UnknownHostException e) {
      // The help page key gets an .externalproxy suffix when the context routes this host and
      // protocol through an external proxy.
      String helpPage = context.usesExternalProxy(currentEvent.getHost(), currentEvent.getProtocol()) ? "unknownhost.externalproxy" : "unknownhost";
      reportErrorWithPage(e, helpPage);
    } catch (ConnectException e) {
      String helpPage = context.usesExternalProxy(currentEvent.getHost(), currentEvent.getProtocol()) ? "connect.externalproxy" : "connect";
      reportErrorWithPage(e, helpPage);
    } catch (NoRouteToHostException e) {
      String helpPage = context.usesExternalProxy(currentEvent.getHost(), currentEvent.getProtocol()) ? "connect.externalproxy" : "connect";
      reportErrorWithPage(e, helpPage);
    } catch (ProxyDenyException e) {
      // A deny that escapes the loop, for example from handleConnectRequest, answers 403 and
      // always closes the connection, unlike the in-loop deny, which may keep it.
      reportErrorResponse(e, HttpURLConnection.HTTP_FORBIDDEN, "deny", false, true, true);
    } catch (ProxyAbortException e) {
      // Neither abort kind writes anything to the client. ProxyAbortException records the event as
      // blocked, and ProxyAbortIOException records it as an exception.
      reportServerError(e, null, true, true);
    } catch (ProxyAbortIOException e) {
      reportServerError(e, null, true, false);
    } catch (ProxyException e) {
      // Writes a 503 without a help page and records the event as a transaction exception.
      reportErrorDefault(e);
    } catch (RemoteServerClosedConnectionException e) {
      // The remote side closed, so nothing is written to the client and only the exception is
      // recorded.
      reportErrorNoResponse(e, true);
    } catch (SocketException e) {
      // A reset socket counts as a normal end of the transaction. Any other SocketException is
      // rethrown by handleSocketFailure, and the original exception is then reported as a 503.
      try {
        handleSocketFailure(e);
      } catch (SocketException ex) {
        reportErrorDefault(e);
      }
    } catch (IOException e) {
      try {
        // Same as for sockets, except that a broken pipe also counts as a normal end here.
        handleIoFailure(e);
      } catch (IOException ex) {
        reportErrorDefault(e);
      }
    } 
  }

  /**
   * Drain request body.
   *
   * @param requestFields request fields
   * @param requestInput request input
   * @return whether to close connection
   * @throws IOException In case of an I/O problem
   */
  private boolean drainRequestBody(Fields requestFields, ByteLineStream requestInput)
      throws IOException {
    // Persistence is decided first: an HTTP version below 1.1, or a close request according to
    // requestsClose, means the connection is dropped after the error reply. The body is drained in
    // both cases.
    boolean closeConnection = false;
    
    // HTTP1.1 connections persist by default, HTTP1.0 connections must opt in
    if (requestFields instanceof HttpFields && ((HttpFields)requestFields).getHttpVersion() < 1.1) {
      closeConnection = true;
    } else if (ProxyHttpHandler.requestsClose(requestFields, context.isTransparentConnection())) {
      // Note that "Proxy-Connection" is a non-standard HTTP header that has emerged as a fairly standard way for a client to opt-out of persistent connections
      closeConnection = true;
    }

    // A chunked body has no length up front, so the limit is Long.MAX_VALUE and reading stops when
    // the chunked stream returns -1.
    boolean chunked = requestFields.getField("Transfer-Encoding") != null && requestFields.getField("Transfer-Encoding").equalsIgnoreCase("chunked");
    long contentLength;
    final InputStream requestFieldInput;
    if (chunked) {
      contentLength = Long.MAX_VALUE;
      requestFieldInput = new ChunkedInputStream(requestInput);
    } else {
      contentLength = requestFields.getLongField("Content-Length");
      // A length of zero or less returns at once without touching the stream.
      if (contentLength <= 0) {
        // Nothing to drain
        return closeConnection;
      }
      requestFieldInput = requestInput;
    }

    // Reads in slices of up to 1024 bytes, capped at the bytes still owed, so the loop does not
    // read past the body into the next request. For example, Content-Length 2500 reads 1024, 1024,
    // then 452. The int cast is exact because the minimum never exceeds 1024, and an early -1
    // stops the loop.
    byte[] buf = new byte[1024];
    long i = 0;
    int c;
    while (i < contentLength && (c = requestFieldInput.read(buf, 0, (int) Math.min(contentLength - i, buf.length))) != -1) {
      i += c;
    }
    return closeConnection;
  }

  private void reportErrorDefault(Exception e) {
    reportErrorWithPage(e, null);
  }

  /**
   * Writes a 503 with the given help page key, leaves the event out of the writer call, and
   * records it as a transaction exception.
   */
  private void reportErrorWithPage(Exception ex, String helpPage) {
    reportServerError(ex, helpPage, false, false);
  }

  /**
   * Records the exception against the event without writing anything to the client.
   */
  private void reportErrorNoResponse(Exception ex, boolean getsKnownHostError) {
    reportServerError(ex, null, true, false);
  }

  /**
   * Every reportErrorDefault, reportErrorWithPage, reportErrorNoResponse and reportServerError
   * call ends here with status 503 and hasResponse true. They differ only in the help page,
   * whether writing is skipped, and whether the event counts as blocked.
   */
  private void reportServerError(Exception ex, String helpPage, boolean getsKnownHostError, boolean transactionHasError) {
    reportErrorResponse(ex, HttpURLConnection.HTTP_UNAVAILABLE, helpPage, getsKnownHostError, true, transactionHasError);
  }

  /**
   * Records a failed transaction and, unless suppressed, writes an error response to the client.
   *
   * @param getsKnownHostError true to skip writing the error response
   * @param hasResponse passed on to the error writer
   * @param transactionHasError whether the event is passed to the error writer and reported as rejected
   */
  private void reportErrorResponse(Exception e, int errCode, String helpPage, boolean getsKnownHostError, boolean hasResponse, boolean transactionHasError) {
    // A null start time means no request header was read and no transaction was started, so
    // nothing is written or recorded.
    if (currentEvent.getStartTime() == null) {
      // no request was read, so there is nothing to report
      return;
    } else {
      // Only sets the end time if it is unset, so an end time recorded earlier is kept.
      markTransactionEnd(currentEvent);
    }

    if (!getsKnownHostError) {
      // The event is handed to the writer only for blocked transactions; otherwise the writer
      // receives null.
      HttpErrorWriter.writeError(transactionHasError ? currentEvent : null, errCode, helpPage, e, clientOutput, hasResponse, context.isTransparentConnection());
    }

    // The exception is stored on the event before the context callback, so listeners can read it.
    currentEvent.setException(e);
    if (transactionHasError) {
      context.transactionBlocked(currentEvent);
    } else {
      context.transactionException(currentEvent);
    }

  }
  
  /**
   * Obtains an HTTP remote connection, reusing the given one if possible.
   * @param thisEvent this event
   * @param someRemoteConnection a remote connection instance
   * @return An HTTP remote connection
   * @throws IOException In case of communication problems
   */
  private HttpRemoteConnection obtainHttpHandler(ProxyEvent thisEvent, RemoteConnection someRemoteConnection) throws IOException {
    HttpRemoteConnection dest;
    if (someRemoteConnection instanceof HttpRemoteConnection) {
      dest = (HttpRemoteConnection) someRemoteConnection;
      thisEvent.setKeptAlive(true);
      // A connection that cannot serve the event is closed but still returned.
      // processProxiedRequest calls connect on it when isConnected is false.
      if (dest.requiresNewConnection(thisEvent)) {  // cannot be reused for this event
        dest.close();
      }
    } else {
      if (someRemoteConnection != null) {
        someRemoteConnection.close();
      }
      // Connecting is left to processProxiedRequest, which calls connect when isConnected is
      // false.
      dest = new HttpRemoteConnection(context);
    }
    return dest;
  }
  
  /**
   * Obtains an HTTPS remote connection, reusing the given one if possible.
   * @param thisEvent this event
   * @param someRemoteConnection a remote connection instance
   * @return An HTTPS remote connection
   * @throws IOException In case of communication problems
   */
  private HttpRemoteConnection obtainSslHandler(ProxyEvent thisEvent, RemoteConnection someRemoteConnection) throws IOException {
    final SSLRemoteConnection dest;
    if (someRemoteConnection instanceof SSLRemoteConnection) {
      dest = (SSLRemoteConnection) someRemoteConnection;
      thisEvent.setKeptAlive(true);
      if (dest.requiresNewConnection(thisEvent)) {  // cannot be reused for this event
        dest.close();
      }
    } else {
      if (someRemoteConnection != null) {
        someRemoteConnection.close();
      }
      // The SSL connection is built with the event as well as the context, unlike the plain HTTP
      // one.
      dest = new SSLRemoteConnection(context, thisEvent);
    }
    return dest;
  }
    
  /**
   * Processes one request
   *
   * @param parentHandler handler for the exchange
   * @return the remote connection in case of persistent connection or
   * null if the session is terminated
   */
  private RemoteConnection processProxiedRequest(HttpRemoteConnection dest, HttpExchangeHandler parentHandler) throws ProxyException, IOException {
    // Registered with the exchange handler before connecting, so the handler refers to this
    // connection for the whole request.
    parentHandler.setRemoteConnection(dest);
    try {
      // A connection that is not connected gets connect for this event, and a live kept-alive
      // connection gets reuse. Both cases are then reset before the exchange.
      if (!dest.isConnected()) {
        dest.connect(currentEvent);
      } else {
        dest.reuse(currentEvent);
      }

      dest.reset();

      // WebSocket traffic is relayed until either side stops. The connection is then closed and
      // null is returned, which ends handle's loop.
      if (isWebSocketUpgrade(currentEvent.getRequestHeader())) {
        relayWebSocket(dest, parentHandler, context.usesExternalProxy(currentEvent.getHost(), currentEvent.getProtocol()), context.isTransparentConnection());
        dest.close();
        dest = null;
      } else {

        int result = new ProxyHttpHandler(
            context,
            currentEvent,
            clientInput,
            clientOutput,
            dest,
            context.usesExternalProxy(currentEvent.getHost(), currentEvent.getProtocol()),
            context.isTransparentConnection()).handleRequest();
        // handleRequest returning 1 keeps the connection for the next request. Any other value
        // closes it and returns null.
        if (result == 1) {
          // connection can be kept alive
        } else {
          dest.close(); // bad connection
          dest = null;
        }
      }
    } catch (SocketException e) {
      // Each failure closes the remote connection before rethrowing, so handle's catch blocks only
      // have to map the exception to a reply.
      dest.close();
      throw e;
    } catch (UnknownHostException e) {
      dest.close();
      throw e;
    } catch (IOException e) {
      dest.close();
      throw e;
    } catch (ProxyException e) {
      dest.close();
      throw e;
    }
    return dest;
  }

  /**
   * Handles a CONNECT command; typically for a SSL request.
   * @throws com.xk72.proxy.ProxyException in case of remote server handling errors
   * @param remoteConnection remote connection
   * @param exchangeHandler exchange handler
   * @return Remote connection
   * @throws java.io.IOException for I/O problems
   *
   */
  protected RemoteConnection handleConnectRequest(RemoteConnection remoteConnection, HttpExchangeHandler exchangeHandler) throws ProxyException, IOException {

    final String transientProtocol;
    final int transientPort;
    final String transientHost;
    final int port;
    final ProxyEvent originalEvent;

    originalEvent = currentEvent;

    // guess the protocol from well-known ports
    String tProto = protocolForPort(originalEvent);
    // For example, port 8080 gives http. When the guessed protocol's default port equals the
    // CONNECT port, the port becomes -1, so URLs built later omit it. An unsupported protocol
    // keeps the current default port.
    if (tProto != null) {
      originalEvent.setProtocol(tProto);
      try {
        originalEvent.setDefaultPort(ProtocolUtil.getDefaultPort(tProto));
        if (originalEvent.getDefaultPort() == originalEvent.getPort()) {
          originalEvent.setPort(-1);
        }
      } catch (HttpUtils.UnsupportedProtocolException e) {
        // keep the current default port
      }

    }

    // These are copied before the tunnel starts, so every request parsed inside it can restore the
    // CONNECT target's protocol, default port, host and port.
    transientProtocol = originalEvent.getProtocol();
    transientPort = originalEvent.getDefaultPort();
    transientHost = originalEvent.getHost();
    port = originalEvent.getPort();

    context.receivedRequestAddress(originalEvent);

    final ConnectRemoteConnection dest;
    // A previous CONNECT connection is reused: it is closed if it cannot serve the event and
    // retargeted with setEvent. Any other kind of connection is closed, and a new one is built
    // through the overridable factory.
    if (remoteConnection instanceof ConnectRemoteConnection) {
      dest = (ConnectRemoteConnection) remoteConnection;
      if (dest.requiresNewConnection(originalEvent)) {
        dest.close();
      }
      dest.setEvent(originalEvent);
    } else {
      if (remoteConnection != null) {
        remoteConnection.close();
      }

      dest = createConnectConnection(context, originalEvent);
    }

    exchangeHandler.setRemoteConnection(dest);
    try {
      // A failed external proxy negotiation carries bytes that are passed straight to the client,
      // and the connection is returned without tunnelling. Socket errors go through
      // rethrowConnectError, which rethrows them by default.
      dest.connect(originalEvent);
    } catch (ConnectRemoteConnection.ExternalProxyNegotiationException e) {
      clientOutput.write(e.getBuffer());
      clientOutput.flush();
      return dest;
    } catch (SocketException e) {
      rethrowConnectError(originalEvent, e);
    }

    // The 200 reply is written only when the connection is not transparent.
    if (!context.isTransparentConnection()) {
      clientOutput.writeString("HTTP/1.0 200 Connection established\r\n\r\n");
      clientOutput.flush();
    }

    final Socket clientSock = exchangeHandler.getClientSocket();
    // By default this returns the same socket, and the client streams are rebuilt only when a
    // different socket comes back.
    final Socket actualClientSocket = wrapClientSocket(dest, originalEvent, clientSock, clientInput);
    if (actualClientSocket == clientSock) {
      // same socket, keep the current client streams
    } else {
      clientInput = new ByteLineStream(actualClientSocket.getInputStream());
      clientOutput = new ByteSink(new BufferedOutputStream(actualClientSocket.getOutputStream()));
    }
    
    try {
      // HTTP request headers at the start of the stream mean the tunnel is intercepted request by
      // request. Null means the bytes are relayed raw.
      final RequestHeaderInfo firstRequest = detectHttpResponse(originalEvent);
      if (firstRequest != null) {
        context.connectIntercepted(originalEvent);

        // The first request in the tunnel gets its own event. The event is restored to the CONNECT
        // target and keeps the DNS, connect and SSL timings measured while the tunnel was opened.
        currentEvent = new ProxyEvent(context);
        currentEvent.initWithTransaction(exchangeHandler, originalEvent);
        final HttpFields requestHeaders = firstRequest.getHeaders();

        // On a WebSocket upgrade, https becomes wss and http or null becomes ws.
        currentEvent.setProtocol(resolveWebSocketProtocol(transientProtocol, requestHeaders));
        currentEvent.setDefaultPort(transientPort);
        currentEvent.setHost(transientHost);
        currentEvent.setPort(port);
        currentEvent.setStartTime(firstRequest.getStartTime());
        currentEvent.setDnsDuration(originalEvent.getDnsDuration());
        currentEvent.setConnectDuration(originalEvent.getConnectDuration());
        currentEvent.setSslDuration(originalEvent.getSslDuration());
        context.transactionStarted(currentEvent);

        handleResponseHeaders(
            firstRequest,
            originalEvent.getAttribute(hostNameIsRawAttribute) != null);
            
        try {
          // With the same connection passed twice, dest is either reused or, if it cannot serve
          // this request, replaced by a newly connected one. The inner finally closes such a
          // replacement, and the outer finally closes dest.
          exchangeHandler.setRemoteConnection(selectConnection(dest, dest, originalEvent));

          final boolean webSocketUpgrade = isWebSocketUpgrade(currentEvent.getRequestHeader());
          if (webSocketUpgrade) {            
            relayWebSocket(exchangeHandler.getRemoteConnection(), exchangeHandler, false, true);
          } else {
            relayKeepAliveRequests(originalEvent, dest, exchangeHandler, transientProtocol, transientPort, transientHost, port);
          }
        } catch (ConnectRemoteConnection.ExternalProxyNegotiationException e) {
          clientOutput.write(e.getBuffer());
          clientOutput.flush();
        } finally {
          if (exchangeHandler.getRemoteConnection() != dest) {
            exchangeHandler.getRemoteConnection().close(); // close dest
          }
        }

      } else {
        final int status = originalEvent.getStatus();
        // statuses 80 and 90 skip the raw tunnel
        if (status != 80 && status != 90) {
          tunnelRawStreams(dest, exchangeHandler);
        }
      }
    } finally {
      // dest is closed on every exit, and the null returned below ends handle's loop after a
      // tunnel.
      dest.close();
    }

    return null;
  }
  
  /**
   * Overridable factory; the default builds a plain ConnectRemoteConnection.
   */
  public ConnectRemoteConnection createConnectConnection(ProxyHandlerContext context, ProxyEvent event) {
    return new ConnectRemoteConnection(context, event);
  }

  /**
   * Hook for socket errors while connecting the tunnel; the default rethrows the exception
   * unchanged.
   */
  public void rethrowConnectError(ProxyEvent originalEvent, SocketException e) throws SocketException {
    throw e;
  }

  /**
   * Hook to replace the client socket after the 200 reply. The default returns it unchanged, so
   * the existing client streams are kept.
   */
  public Socket wrapClientSocket(ConnectRemoteConnection worker, ProxyEvent originalEvent, Socket clientSock, ByteLineStream clientInput) throws IOException {
    return clientSock;
  }

  /**
   * Hooks for I/O errors while sniffing the tunnel and reading its headers. The defaults rethrow
   * the IOException unchecked through sneakyThrow; an override that returns normally makes
   * detectHttpResponse return null.
   */
  public void rethrowConnectIo(ProxyEvent originalEvent, IOException e) {
    throw sneakyThrow(e);
  }

  public void rethrowTunnelIo(ProxyEvent originalEvent, IOException e) {
    throw sneakyThrow(e);
  }

  /**
   * Detects whether the stream contains HTTP commands
   *
   * @param originalEvent event
   * @return HTTP headers if the stream contains friendly HTTP, null if not
   */
  private RequestHeaderInfo detectHttpResponse(ProxyEvent originalEvent) {
    try {
      byte[] sniffBuf = new byte[32];
      int sniffBufLen;
      try {
        sniffBufLen = clientInput.read(sniffBuf);
      } catch (IOException e) {
        rethrowConnectIo(originalEvent, e);
        return null;
      }
      if (sniffBufLen < 0) {
        // A stream that is closed before any byte arrives becomes an EOFException, which is passed
        // to rethrowTunnelIo.
        throw new EOFException();
      }
      if (sniffBufLen == 0) {
        return null;
      }
      boolean isGoodSign = true;

      // The sniffed bytes are pushed back, so the header parse or the raw tunnel still sees them
      // from the start.
      clientInput.unread(sniffBuf, 0, sniffBufLen);

      // isGoodSign starts true and stays true until a method letter is seen; leading CR and LF
      // bytes are skipped. For "GET / HTTP/1.1", G, E and T set it false and the space breaks out.
      // A first byte that is not uppercase, or a non-space byte after the letters, returns null.
      int i = 0;
      while (i < sniffBufLen) {
        byte v = sniffBuf[i];
        if (isGoodSign && (v == '\r' || v == '\n')) {
          // skip leading line breaks
        } else // must match /[A-Z]+ /
        {
          if (v >= 'A' && v <= 'Z') {
            isGoodSign = false;
          } else if (isGoodSign || v != ' ') {
            return null;
          } else {
            break;
          }
        }
        i++;
      }
      // A buffer holding only CR and LF bytes never reached a method letter, so the stream is
      // treated as not HTTP.
      if (isGoodSign) {
        return null;
      }

      clientInput.skipBlankLines();
      return readResponseHeaders();
    } catch (IOException e) {
      rethrowTunnelIo(originalEvent, e);
      return null;
    }
  }

  /**
   * Parses the request headers the client sent inside the tunnel. TimedInputStream counts the
   * header bytes and records when the first byte arrived, which becomes the transaction start
   * time.
   */
  private RequestHeaderInfo readResponseHeaders() throws IOException {
    HttpFields requestHeaders = new HttpFields();
    final TimedInputStream timingStream = new TimedInputStream(clientInput);
    requestHeaders.read(timingStream);
    final long headerSize = timingStream.getCount();
    
    return new RequestHeaderInfo(requestHeaders, headerSize, timingStream.getFirstReadTime());
  }

  private void handleResponseHeaders(
      RequestHeaderInfo request,
      boolean hostNameIsRaw) throws ProxyException, IOException {
    final String remoteServerFile;
    HttpFields requestHeaders = request.getHeaders();
    // Stores the headers and their size on the event before the request line is parsed from them.
    currentEvent.setRequestHeader(requestHeaders);
    currentEvent.setRequestHeaderSize((int) request.getHeaderSize());

    // the request line will vary depending on proxy and/or method
    remoteServerFile = parseRequestLine(currentEvent);

    // configure host for URL construction
    if (hostNameIsRaw && requestHeaders.get("Host") != null) {
      // The Host value is cut at its first colon, so "api.example.com:8443" gives api.example.com.
      String serverHost = requestHeaders.get("Host");
      // strip port
      if (serverHost.indexOf(':') != -1) {
        serverHost = serverHost.substring(0, serverHost.indexOf(':'));
      }
      currentEvent.setHost(serverHost);
    }

    context.receivedRequestAddress(currentEvent);

    // construct the URL
    String orig = currentEvent.getProtocol() + "://" + currentEvent.getHost() + (currentEvent.getPort() != -1 ? ":" + currentEvent.getPort() : "") + (!remoteServerFile.startsWith("/") ? "/" : "") + remoteServerFile;
    URL url;
    try {
      url = new URL(orig);
    } catch (MalformedURLException e) {
      throw new IOException("Malformed HTTP URL \"" + orig + "\"");
    }

    String protocol = url.getProtocol();

    currentEvent.setHost(url.getHost());
    currentEvent.setPort(url.getPort());
    if (remoteServerFile.startsWith("/")) {
      // normal case
      currentEvent.setFile(url.getFile());
    } else if (url.getFile().length() > 0) {
      // drop the leading slash added above
      currentEvent.setFile(url.getFile().substring(1));
    } else {
      currentEvent.setFile("");
    }
    currentEvent.setProtocol(protocol);

    // An empty path is stored as /.
    if (currentEvent.getPath().length() == 0) {
      currentEvent.setPath("/");
    }

    // The same callback order as in handle, so listeners see tunnelled requests the same way as
    // proxied ones.
    onRequestPrepared(currentEvent);
    context.receivedRequestURL(currentEvent);
    context.receivedRequestHeader(currentEvent);
  }

  /**
   * Selects the connection to use.
   * @throws com.xk72.proxy.ProxyException in case of processing exceptions occur
   * @param dest Remote connection
   * @param originalEvent event
   * @param opened connection
   * @return ConnectRemoteConnection to use
   */
  private ConnectRemoteConnection selectConnection(ConnectRemoteConnection dest, ConnectRemoteConnection opened, ProxyEvent originalEvent) throws ProxyException, IOException {
    final ConnectRemoteConnection remoteWorker;
    final boolean newConnectionRequired;
    // opened is the connection used by the previous request, and dest is the CONNECT connection.
    // opened is reused if it can serve the event; otherwise dest is tried, and otherwise a new
    // connection is created and connected with currentEvent. opened is closed only when it differs
    // from dest, because handleConnectRequest closes dest itself.
    if (opened.requiresNewConnection(currentEvent)) {
      // close the opened connection, not in use
      if (opened != dest) {
        opened.close();
      }

      // possible new connection required
      if (dest.requiresNewConnection(currentEvent)) {
        newConnectionRequired = true;
        remoteWorker = createConnectConnection(context, originalEvent);
      } else {
        newConnectionRequired = false;
        remoteWorker = dest; // use connection from relay sequence
        remoteWorker.reuse(currentEvent);
      }
    } else {
      newConnectionRequired = false;
      remoteWorker = opened;
      remoteWorker.reuse(currentEvent);
    }
    
    if (newConnectionRequired) { 
      remoteWorker.connect(currentEvent);
    }
    return remoteWorker;
  }

  /**
   * Retrieves requests from a keep-alive client session.
   *
   * @param originalEvent the CONNECT event
   * @param dest Remote worker, supposedly connected
   * @throws com.xk72.proxy.ProxyException in case of recording or processing exceptions occur
   * @throws java.io.IOException in case of I/O communication errors
   */
  private void relayKeepAliveRequests(ProxyEvent originalEvent, ConnectRemoteConnection dest, HttpExchangeHandler exchangeHandler, String transientProtocol, int transientPort, String transientHost, int port) throws ProxyException, IOException {

    while (true) {
      // Each pass relays one request with ProxyHttpHandler over the current remote connection. A
      // result of 1 resets both connections, 2 ends the session, and any other value falls through
      // to wait for the next request header.
      switch (new ProxyHttpHandler(
          context,
          currentEvent,
          clientInput,
          clientOutput,
          exchangeHandler.getRemoteConnection(),
          false,
          true).handleRequest()) {
        case 1:
          // transaction finished, reset both connections for the next request
          dest.reset();
          exchangeHandler.getRemoteConnection().reset();
          break;

        case 2:
          // Connection closed, cannot process keep-alive
          return;
        default:
          break;
      }

      final RequestHeaderInfo request;
      // EOF or a socket error while waiting means the client has left. An SSL error is
      // additionally recorded against the CONNECT event before the loop stops.
      try {
        if (exchangeHandler.isClientClosed(true)) {
          // Client closed socket for keep-alive
          return;
        }

        try {
          clientInput.skipBlankLines();
        } finally {
          exchangeHandler.endRead();
        }

        request = readResponseHeaders();
      } catch (EOFException ex) {
        break;
      } catch (SocketException ex) {
        // connection closed by the client
        break;
      } catch (SSLException ex) {
        originalEvent.setException(ex);
        context.transactionException(originalEvent);
        break;
      }

      // Each further request gets an event restored to the CONNECT target, marked as kept alive
      // and timed from its first header byte.
      currentEvent = new ProxyEvent(context);
      currentEvent.initWithTransaction(exchangeHandler, originalEvent);
      // preserve some data from the originating request
      currentEvent.setProtocol(transientProtocol);
      currentEvent.setDefaultPort(transientPort);
      currentEvent.setHost(transientHost);
      currentEvent.setPort(port);
      currentEvent.setStartTime(request.getStartTime());
      currentEvent.setKeptAlive(true);
          
      context.transactionStarted(currentEvent);

      handleResponseHeaders(
          request,
          originalEvent.getAttribute(hostNameIsRawAttribute) != null);

      // Picks the connection for the new request. A replacement that differs from dest is closed
      // later by handleConnectRequest's finally.
      exchangeHandler.setRemoteConnection(selectConnection(dest, (ConnectRemoteConnection) exchangeHandler.getRemoteConnection(), originalEvent));

    }
  }

  /**
   * Relays raw bytes between the client and the remote connection.
   */
  private void tunnelRawStreams(ConnectRemoteConnection remoteWorker, HttpExchangeHandler parentHandler) throws ProxyException, IOException {

    // Marks the event as a tunnel and fires the URL and header callbacks with only the CONNECT
    // target, because no HTTP headers are parsed in raw mode.
    currentEvent.setTunnel(true);
    context.receivedRequestURL(currentEvent);

    context.receivedRequestHeader(currentEvent);

    final OutputStream remoteOutput = remoteWorker.getBufferedOutput();
    final ByteLineStream remoteInput = remoteWorker.getBufferedInput();
    // One copier thread moves bytes in each direction. This thread holds both monitors and waits
    // up to 100 ms on each in turn, until one copier stops or waitForRelay reports that the client
    // has closed.
    final StreamCopier clientToServerCopyThread = new TunnelClientToServerCopier(clientInput, remoteOutput, context, currentEvent);
    final StreamCopier serverToClientCopyThread = new TunnelServerToClientCopier(remoteInput, clientOutput, context, currentEvent);

    clientToServerCopyThread.start();
    serverToClientCopyThread.start();

    synchronized (serverToClientCopyThread) {
      synchronized (clientToServerCopyThread) {
        while (serverToClientCopyThread.isActive() && clientToServerCopyThread.isActive()) {
          final boolean done = waitForRelay(serverToClientCopyThread, clientToServerCopyThread, parentHandler);
          if (done) {
            break;
          }
          try {
            serverToClientCopyThread.wait(100);
          } catch (InterruptedException ignore) {
          }
          try {
            clientToServerCopyThread.wait(100);
          } catch (InterruptedException ignore) {
          }
        }
      }
    }

    // Both copiers are stopped, whichever one ended first.
    serverToClientCopyThread.stop();
    clientToServerCopyThread.stop();

    // A server-to-client copy error is thrown only if no response bytes were relayed. Later errors
    // are logged, unless the exchange is closing or the error is a connection reset or broken
    // pipe.
    if (serverToClientCopyThread.getError() != null) {
      if (currentEvent.getResponseSize() == 0) {
        // nothing was relayed, report the failure
        throw serverToClientCopyThread.getError();
      } else if (!parentHandler.isClosing() && !isConnectionResetIo(serverToClientCopyThread.getError())) {
        logger.log(Level.WARNING, currentEvent + ": " + serverToClientCopyThread.getError(), serverToClientCopyThread.getError());
      }
    }

    currentEvent.setReceivingBuffer(null);
    currentEvent.setReceivingBufferLength(0);

    context.receivedRequest(currentEvent);

    remoteOutput.flush();
    // An empty response header is recorded, so the receivedResponseHeader listeners get a value
    // for a raw tunnel.
    currentEvent.setResponseHeader(new HttpFields());
    context.receivedResponseHeader(currentEvent);
    currentEvent.setEndTime(new Date());

    currentEvent.setReceivingBuffer(null);
    currentEvent.setReceivingBufferLength(0);

    context.receivedResponse(currentEvent);
    context.transactionComplete(currentEvent);
    clientOutput.flush();

  }

  private void relayWebSocket(HttpRemoteConnection dest, HttpExchangeHandler parentHandler, boolean proxy, boolean direct) throws ProxyException, IOException {

    currentEvent.setWebSocket(true);

    // Sends the upgrade request through ProxyHttpHandler. Any status other than 101 is sent back
    // to the client as an ordinary response, and the method returns without relaying.
    dest.reset();

    // complete the HTTP handshake
    final ProxyHttpHandler h = new ProxyHttpHandler(
        context,
        currentEvent,
        clientInput,
        clientOutput,
        dest,
        proxy,
        direct);
    final ExchangeResult result = h.sendRequest((HttpFields) currentEvent.getRequestHeader());
    int responseCode = result.getHeaders().getResponseStatus();
    switch (responseCode) {
      case 101: // Switching Protocols
        break;
      default:
        h.sendResponse((HttpFields) currentEvent.getRequestHeader(), result.getHeaders(), result.isCloseConnection(), false);
        return;
    }

    context.receivedResponseHeader(currentEvent);

    // The 101 headers reach the client before webSocketEstablished and before frame copying starts.
    result.getHeaders().write(clientOutput);
    clientOutput.flush();

    context.webSocketEstablished(currentEvent);

    // now we have an open Web Socket
    final OutputStream remoteOutput = dest.getBufferedOutput();
    final ByteLineStream remoteInput = dest.getBufferedInput();
    // WebSocket copiers take the place of the raw tunnel copiers. The waiting, stopping and error
    // rules are the same as in tunnelRawStreams.
    final StreamCopier clientToServerCopyThread = new WebSocketClientToServerCopier(clientInput, remoteOutput, context, currentEvent);
    final StreamCopier serverToClientCopyThread = new WebSocketServerToClientCopier(remoteInput, clientOutput, context, currentEvent);

    clientToServerCopyThread.start();
    serverToClientCopyThread.start();

    synchronized (serverToClientCopyThread) {
      synchronized (clientToServerCopyThread) {
        while (serverToClientCopyThread.isActive() && clientToServerCopyThread.isActive()) {
          final boolean done = waitForRelay(serverToClientCopyThread, clientToServerCopyThread, parentHandler);
          if (done) {
            break;
          }
          try {
            serverToClientCopyThread.wait(100);
          } catch (InterruptedException ignore) {
          }
          try {
            clientToServerCopyThread.wait(100);
          } catch (InterruptedException ignore) {
          }
        }
      }
      
    }

    serverToClientCopyThread.stop();
    clientToServerCopyThread.stop();

    if (serverToClientCopyThread.getError() != null) {
      if (currentEvent.getResponseSize() == 0) {
        // nothing was relayed, report the failure
        throw serverToClientCopyThread.getError();
      } else if (!parentHandler.isClosing() && !isConnectionResetIo(serverToClientCopyThread.getError())) {
        logger.log(Level.WARNING, currentEvent + ": " + serverToClientCopyThread.getError(), serverToClientCopyThread.getError());
      }
    }

    remoteOutput.flush();

    currentEvent.setEndTime(new Date());
    currentEvent.setReceivingBuffer(null);
    currentEvent.setReceivingBufferLength(0);

    context.receivedResponse(currentEvent);
    context.transactionComplete(currentEvent);
    clientOutput.flush();

  }

  /**
   * A case-insensitive match on the Upgrade header; a null header set counts as no upgrade.
   */
  private static boolean isWebSocketUpgrade(Fields hdr) {
    if (hdr != null && "websocket".equalsIgnoreCase(hdr.getField("Upgrade"))) {
      return true;
    } else {
      return false;
    }
  }

  private void negotiateProtocol(ProxyEvent originalEvent) {
    String tProto = protocolForPort(originalEvent);
    if (tProto != null) {
      originalEvent.setProtocol(tProto);
      try {
        originalEvent.setDefaultPort(ProtocolUtil.getDefaultPort(tProto));
        if (originalEvent.getDefaultPort() == originalEvent.getPort()) {
          originalEvent.setPort(-1);
        }
      } catch (HttpUtils.UnsupportedProtocolException e) {
        return;
      }
    }
  }

  /**
   * Guesses the tunnelled protocol from the CONNECT port: 80 and 8080 give http, 443 and 8443 give
   * https, and any other port gives null, which leaves the protocol as it was.
   */
  protected String protocolForPort(ProxyEvent originalEvent) {
    switch (originalEvent.getPort()) {
      case 80:
      case 8080:
        return "http";
      case 443:
      case 8443:
        return "https";
    }
    return null;
  }

  /**
   * Any other protocol passes through unchanged even on an upgrade, and requests without an
   * upgrade keep proto, including null.
   */
  protected final String resolveWebSocketProtocol(String proto, Fields hdr) {
    if (isWebSocketUpgrade(hdr)) {
      if ("https".equals(proto)) {
        return "wss";
      } else if ("http".equals(proto)) {
        return "ws";
      } else if (proto == null) {
        return "ws";
      }
    }
    return proto;
  }

  private static boolean waitForRelay(StreamCopier serverToClientCopyThread,
      StreamCopier clientToServerCopyThread,
      HttpExchangeHandler parentHandler) {
    // Returns false while the client is still open, so the caller keeps waiting. Once the client
    // has closed, it loops in 250 ms steps until either copier stops or the client-to-server
    // copier has stayed idle since the activity time it reported, and then returns true.
    if (parentHandler.isClientClosed(false)) {
      while (true) {
        // stop once either copier has finished
        if (!(serverToClientCopyThread.isActive() && clientToServerCopyThread.isActive())) {
          break;
        }
        // Waits for the client-to-server copier to go idle, then lets the server-to-client copier
        // wait relative to that same activity time.
        long lastActivity = clientToServerCopyThread.waitForIdle(250);
        serverToClientCopyThread.waitForIdleSince(250, lastActivity);
        if (clientToServerCopyThread.isIdleSince(lastActivity)) {
          break;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  private static boolean isConnectionResetIo(IOException e) {
    boolean expectedReset = false;

    // Matches the message text only, and a null message is never a reset.
    String message = e.getMessage();
    if (message != null) {
      if (message.indexOf("Connection reset by peer") != -1) {
        expectedReset = true;
      } else if (message.indexOf("Connection reset") != -1) {
        expectedReset = true;
      } else if (message.indexOf("Broken pipe") != -1) {
        expectedReset = true;
      }
    }
    return expectedReset;
  }

  /**
   * A reset or broken pipe ends the transaction as complete without an error page. Anything else
   * is rethrown for handle to report.
   */
  private void handleIoFailure(IOException e) throws IOException {
    boolean expectedReset = isConnectionResetIo(e);

    if (expectedReset) {
      markTransactionEnd(currentEvent);
      context.transactionComplete(currentEvent);
    } else {
      throw e;
    }
  }

  private static boolean isConnectionResetSocket(SocketException e) {
    boolean expectedReset = false;

    // Only the two reset texts count here; a broken pipe is not treated as a reset for a
    // SocketException.
    String message = e.getMessage();
    if (message != null) {
      if (message.indexOf("Connection reset by peer") != -1) {
        expectedReset = true;
      } else if (message.indexOf("Connection reset") != -1) {
        expectedReset = true;
      }
    }
    return expectedReset;
  }

  private void handleSocketFailure(SocketException e) throws SocketException {
    boolean expectedReset = isConnectionResetSocket(e);

    if (expectedReset) {
      markTransactionEnd(currentEvent);
      context.transactionComplete(currentEvent);
    } else {
      throw e;
    }
  }

  /**
   * Keeps an end time that is already set, so the first recorded end wins.
   */
  private static void markTransactionEnd(ProxyEvent event) {
    event.setTransactionEndIfUnset(new Date());
  }

  private void readRequestHeaders(ProxyEvent currentEvent, ByteLineStream clientInput) throws IOException {
    // Blank lines between requests are skipped. The start time is when the first header byte
    // arrived, and the header size is the byte count seen by TimedInputStream, cast to int.
    clientInput.skipBlankLines();
    HttpFields requestHeaders = new HttpFields();
    final TimedInputStream timingStream = new TimedInputStream(clientInput);
    requestHeaders.read(timingStream);
    currentEvent.setStartTime(timingStream.getFirstReadTime());
    // transactionStarted fires before the header is set on the event.
    context.transactionStarted(currentEvent);
    currentEvent.setRequestHeader(requestHeaders);
    currentEvent.setRequestHeaderSize((int) timingStream.getCount());
  }

  /**
   * Parses the request line from the HTTP request.
   * @throws com.xk72.proxy.ProxyException In case of an HTTP protocol violation
   *
   * @param event the requesting event
   * @return A file part of the URL.
   */
  protected String parseRequestLine(ProxyEvent event) throws ProxyException {
    final RequestLine reqLine;
    
    // Requires the event's header to be HttpFields. The returned URI is host:port for CONNECT, an
    // absolute URL for proxy requests, or a path for origin-form requests.
    HttpFields requestHeaders = (HttpFields) event.getRequestHeader();
    reqLine = requestHeaders.parseRequestFirstLine();
    event.setMethod(reqLine.getMethod());
    event.setProtocolVersion(reqLine.getProtocolVersion());
    
    return reqLine.getUri();
  }
  
  /**
   * Parses the request URL from the HTTP request.
   * @throws com.xk72.proxy.ProxyException in case of an HTTP protocol violation
   * @param event the requesting event
   * @param targetUrl the URL parsed from {@link #parseRequestLine(com.xk72.proxy.ProxyEvent) }
   */
  protected void parseRequestUrl(ProxyEvent event, String targetUrl) throws ProxyException {
    // note that targetUrl contains both host and file info for proxy-style URIs
    URL url;
    try {
      url = new URL(targetUrl);
    } catch (MalformedURLException e) {
      if (targetUrl.startsWith("/")) {
        boolean transparent = context.isTransparentConnection() || context.isTransparentProxyingEnabled();
        if (transparent) {
          // treat as an origin-style request
          Fields requestHeaders = event.getRequestHeader();
          String hostHeader = requestHeaders.getField("Host");
          String protocol = resolveWebSocketProtocol("http", requestHeaders);
          String u = protocol + "://" + hostHeader + targetUrl;
          try {
            url = new URL(u);
          } catch (MalformedURLException e2) {
            throw new ProxyException("Malformed request URL \"" + u + "\"");
          }
        } else {
          throw new ProxyException("Malformed request URL \"" + targetUrl + "\". Consider enabling Transparent proxying.");
        }
      } else {
        throw new ProxyException("Malformed request URL \"" + targetUrl + "\"");
      }
    }

    String protocol = url.getProtocol();

    event.setHost(url.getHost());
    event.setPort(url.getPort());
    event.setFile(url.getFile());
    event.setProtocol(protocol);
    try {
      // If URL.getDefaultPort is not available at run time, ProtocolUtil supplies the default port
      // instead. An unknown protocol leaves the default port unset.
      event.setDefaultPort(url.getDefaultPort());
    } catch (NoSuchMethodError e) {
      try {
        event.setDefaultPort(ProtocolUtil.getDefaultPort(protocol));
      } catch (HttpUtils.UnsupportedProtocolException e2) {
        // leave the default port unset
      }
    }

    if (url.getFile().length() == 0) {
      event.setPath("/");
    }
  }

  /**
   * Called after the URL is parsed and before receivedRequestURL. It does nothing by default.
   */
  protected void onRequestPrepared(ProxyEvent event) {
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked exception leave a method that does not declare it. The
    // method never returns normally, so callers write throw sneakyThrow(e) to end the statement.
    throw (T) thrown;
  }

}
