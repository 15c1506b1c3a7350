/*
 * Mutable record of one proxied HTTP exchange, from client connection through to completion. It
 * holds client and remote endpoints, the parsed request line split into path and query, request
 * and response headers and sizes, timing points and a numeric status. It also holds a free-form
 * attribute map. Setting path, query or file keeps file equal to path plus "?" plus query. clone
 * is shallow, so copies share headers, buffers and the attribute map.
 */
package com.xk72.proxy;

import com.xk72.net.Location;
import com.xk72.proxy.http.HttpExchangeHandler;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyEvent extends EventObject implements Cloneable {
  /**
   * Status codes rise with progress through the exchange, and the gaps leave room for codes in
   * between; EXCEPTION and BLOCKED sort after COMPLETE.
   */
  public static final int STATUS_BEFORE = 0;
  public static final int STATUS_RECEIVED_REQUEST_FIRST_LINE = 5;
  public static final int STATUS_RECEIVED_REQUEST_URL = 10;
  public static final int STATUS_RECEIVED_REQUEST_HEADER = 20;
  public static final int STATUS_RESOLVING = 23;
  public static final int STATUS_CONNECTING = 24;
  public static final int STATUS_CONNECTED = 25;
  public static final int STATUS_RECEIVING_REQUEST_BODY = 30;
  public static final int STATUS_RECEIVED_REQUEST_BODY = 40;
  public static final int STATUS_RECEIVED_RESPONSE_HEADER = 50;
  public static final int STATUS_RECEIVING_RESPONSE_BODY = 60;
  public static final int STATUS_RECEIVED_RESPONSE_BODY = 70;
  public static final int STATUS_COMPLETE = 80;
  public static final int STATUS_EXCEPTION = 90;
  public static final int STATUS_BLOCKED = 100;

  // transaction data
  private Date startTime;
  private Date endTime;
  private Date requestBeginTime;
  private Date requestCompleteTime;
  private Date responseBeginTime;
  /**
   * Boxed Longs, so each can stay null when no duration is recorded.
   */
  private Long dnsDuration;
  private Long connectDuration;
  private Long sslDuration;
  private boolean keptAlive;

  private Fields requestHeader;
  private long requestSize;
  private int requestHeaderSize;
  private Fields responseHeader;
  private int responseHeaderSize;

  private long responseSize;
  private String host;
  private String originalHost;
  /**
   * Starts at 0 unless set. Only -1 makes getPortOrDefault fall back to defaultPort, and toString
   * omits the port only for -1.
   */
  private int port;
  private String path;
  /**
   * Derived from path and query by updateFile and kept in step by their setters.
   */
  private String file;
  private String query;
  private String method;
  private String protocol;
  private Exception exception;
  private InetAddress clientAddress;
  private InetAddress clientLocalAddress;
  private int clientPort;
  private int clientLocalPort;
  private int remotePort;
  private int remoteLocalPort;
  private String protocolVersion;
  private InetAddress remoteAddress;
  /**
   * -1 means no default is known; getPortOrDefault then returns -1 too.
   */
  private int defaultPort = -1;
  private byte[] receivingBuffer;
  private int receivingBufferLength;
  /**
   * Final map, yet clone() shares it between the original and the copy.
   */
  private final Map<Object, Object> attributes = new HashMap<Object, Object>();
  private int status;
  private boolean requestBodyDecoded;
  private boolean responseBodyDecoded;
  private boolean wantResponseBodyDecoded;
  private boolean bufferResponseBody;
  private boolean bufferRequestBody;
  private boolean tunnel;
  private boolean webSocket;
  public static final String NOTES_ATTRIBUTE = "com.xk72.charles.NOTES";
  private HttpExchangeHandler handler;

  /**
   * The transaction handler becomes the EventObject source.
   */
  public ProxyEvent(ProxyTransactionHandler requestHandler) {
    super(requestHandler);
  }

  /**
   * Records both ends of the client socket: the peer's address and port, and the local address and
   * port it was accepted on.
   */
  public void initWithClientSocket(HttpExchangeHandler handler, Socket clientSocket) {
    this.handler = handler;
    this.setClientAddress(clientSocket.getInetAddress());
    this.setClientPort(clientSocket.getPort());
    this.setClientLocalAddress(clientSocket.getLocalAddress());
    this.setClientLocalPort(clientSocket.getLocalPort());
  }

  /**
   * Copies only the client endpoints and default port from an earlier event; host, path, headers,
   * status and timings start empty.
   */
  public void initWithTransaction(HttpExchangeHandler handler, ProxyEvent transaction) {
    this.handler = handler;
    this.setClientAddress(transaction.getClientAddress());
    this.setClientPort(transaction.getClientPort());
    this.setClientLocalAddress(transaction.getClientLocalAddress());
    this.setClientLocalPort(transaction.getClientLocalPort());
    this.setDefaultPort(transaction.getDefaultPort());
  }

  public HttpExchangeHandler getInterruptableChannel() {
    return handler;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();

    if (method != null) {
      buffer.append(method);
      buffer.append(" ");
    }

    if (protocol != null) {
      buffer.append(protocol);
      buffer.append("://");
    }

    buffer.append(host);

    if (port != -1) {
      buffer.append(":");
      buffer.append(port);
    }

    if (file != null) {
      buffer.append(file);
    }

    return buffer.toString();
  }

  /**
   * Passes the raw port, so -1 lets URL use the protocol's own default; a null file becomes an
   * empty string.
   */
  public URL toURL() throws MalformedURLException {
    return new URL(
      protocol,
      host,
      port,
      (file != null) ? file : "");
  }

  /**
   * Unlike toURL, uses the resolved port and the separate path and query.
   */
  public Location toLocation() {
    return new Location(
      protocol,
      host,
      getPortOrDefault(),
      path,
      query);
  }

  /**
   * Object.clone copies fields only, so the Fields headers, receiving buffer and attribute map are
   * the same objects in both events.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("ProxyTransactionEvent could not clone itself: " + ex);
    }
  }

  public int getPortOrDefault() {
    int port;

    if ((port = getPort()) != -1) {
      return port;
    }

    return getDefaultPort();
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date start) {
    this.startTime = start;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date end) {
    this.endTime = end;
  }

  /**
   * Only the first call takes effect, so an earlier end time is never overwritten here.
   */
  public void setTransactionEndIfUnset(Date end) {
    if (endTime == null) {
      this.endTime = end;
    }
  }

  public Date getRequestBeginTime() {
    return requestBeginTime;
  }

  public void setRequestBeginTime(Date requestStart) {
    this.requestBeginTime = requestStart;
  }

  public Date getRequestCompleteTime() {
    return requestCompleteTime;
  }

  public void setRequestCompleteTime(Date requestEnd) {
    this.requestCompleteTime = requestEnd;
  }

  public Date getResponseBeginTime() {
    return responseBeginTime;
  }

  public void setResponseBeginTime(Date responseStart) {
    this.responseBeginTime = responseStart;
  }

  public Fields getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(Fields requestHeader) {
    this.requestHeader = requestHeader;
  }

  public Fields getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(Fields responseHeader) {
    this.responseHeader = responseHeader;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getOriginalHost() {
    return originalHost;
  }

  public void setOriginalHost(String host) {
    this.originalHost = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
    updateFile();
  }

  /**
   * For example, path "/a" with query "x=1" gives "/a?x=1", a null path with query "x" gives "?x",
   * and both null give null.
   */
  private void updateFile() {
    if (path != null) {
      if (query != null) {
        file = path + "?" + query;
      } else {
        file = path;
      }
    } else if (query != null) {
      file = "?" + query;
    } else {
      file = null;
    }
  }

  public String getFile() {
    return file;
  }

  /**
   * Splits at the first "?". "/a?b?c" becomes path "/a" and query "b?c", and "/a?" becomes query
   * "", so the file is still "/a?".
   */
  public void setFile(String file) {
    if (file != null) {
      int index;
      if ((index = file.indexOf((int) '?')) != -1) {
        this.path = file.substring(0, index);
        this.query = file.substring(index + 1);
      } else {
        this.path = file;
        this.query = null;
      }
    } else {
      this.path = null;
      this.query = null;
    }
    updateFile();
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
    updateFile();
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public Exception getException() {
    return exception;
  }

  public void setException(Exception exception) {
    this.exception = exception;
  }

  public InetAddress getClientAddress() {
    return clientAddress;
  }

  public void setClientAddress(InetAddress clientAddress) {
    this.clientAddress = clientAddress;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  public void setProtocolVersion(String protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  public InetAddress getRemoteAddress() {
    return remoteAddress;
  }

  public void setRemoteAddress(InetAddress remoteAddress) {
    this.remoteAddress = remoteAddress;
  }

  public int getDefaultPort() {
    return defaultPort;
  }

  public void setDefaultPort(int defaultPort) {
    this.defaultPort = defaultPort;
  }

  public long getRequestSize() {
    return requestSize;
  }

  public void setRequestSize(long requestSize) {
    this.requestSize = requestSize;
  }

  public long getResponseSize() {
    return responseSize;
  }

  public void setResponseSize(long responseSize) {
    this.responseSize = responseSize;
  }

  public byte[] getReceivingBuffer() {
    return receivingBuffer;
  }

  public void setReceivingBuffer(byte[] receivingBuffer) {
    this.receivingBuffer = receivingBuffer;
  }

  public int getReceivingBufferLength() {
    return receivingBufferLength;
  }

  public void setReceivingBufferLength(int receivingBufferLength) {
    this.receivingBufferLength = receivingBufferLength;
  }

  public Object getAttribute(Object key) {
    return attributes.get(key);
  }

  public void setAttribute(Object key, Object value) {
    attributes.put(key, value);
  }

  public void removeAttribute(Object key) {
    attributes.remove(key);
  }

  /**
   * Returns a stored List itself, so changes to it affect the event; a single value comes back as
   * an immutable one-element list.
   */
  public List<?> getListAttribute(Object key) {
    Object attr;
    if ((attr = getAttribute(key)) != null) {
      if (attr instanceof List<?>) {
        return (List<?>) attr;
      }

      return Collections.singletonList(attr);
    }
    return null;
  }

  /**
   * The first value is stored bare and a second turns it into an ArrayList. Adding "a", "b", "c"
   * leaves ["a", "b", "c"]. A stored value that is already a List is appended into rather than
   * wrapped, so it must accept add.
   */
  public void addToListAttribute(Object key, Object value) {
    Object attr;
    if ((attr = getAttribute(key)) != null) {
      if (attr instanceof List<?>) {
        ((List<Object>) attr).add(value);
      } else {
        List<Object> list = new ArrayList<Object>();
        list.add(attr);
        list.add(value);
        setAttribute(key, list);
      }
    } else {
      setAttribute(key, value);
    }
  }

  public int getResponseHeaderSize() {
    return responseHeaderSize;
  }

  public void setResponseHeaderSize(int headerSize) {
    this.responseHeaderSize = headerSize;
  }

  public int getRequestHeaderSize() {
    return requestHeaderSize;
  }

  public void setRequestHeaderSize(int requestHeaderSize) {
    this.requestHeaderSize = requestHeaderSize;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public boolean isRequestBodyDecoded() {
    return requestBodyDecoded;
  }

  public void setRequestBodyDecoded(boolean requestBodyDecoded) {
    this.requestBodyDecoded = requestBodyDecoded;
  }
  public boolean isResponseBodyDecoded() {
    return responseBodyDecoded;
  }

  public void setResponseBodyDecoded(boolean responseBodyDecoded) {
    this.responseBodyDecoded = responseBodyDecoded;
  }

  public boolean isWantResponseBodyDecoded() {
    return wantResponseBodyDecoded;
  }

  /**
   * This flag and the two buffer flags below can only be set true here; no method clears them.
   */
  public void setWantResponseBodyDecoded() {
    this.wantResponseBodyDecoded = true;
  }  

  public boolean isBufferResponseBody() {
    return bufferResponseBody;
  }

  public void setBufferResponseBody() {
    this.bufferResponseBody = true;
  }

  public boolean isBufferRequestBody() {
    return bufferRequestBody;
  }

  public void setBufferRequestBody() {
    this.bufferRequestBody = true;
  }

  public int getClientPort() {
    return clientPort;
  }

  public void setClientPort(int clientPort) {
    this.clientPort = clientPort;
  }

  public int getRemotePort() {
    return remotePort;
  }

  public void setRemotePort(int remotePort) {
    this.remotePort = remotePort;
  }

  public InetAddress getClientLocalAddress() {
    return clientLocalAddress;
  }

  public void setClientLocalAddress(InetAddress clientLocalAddress) {
    this.clientLocalAddress = clientLocalAddress;
  }

  public int getClientLocalPort() {
    return clientLocalPort;
  }

  public void setClientLocalPort(int clientLocalPort) {
    this.clientLocalPort = clientLocalPort;
  }

  public int getRemoteLocalPort() {
    return remoteLocalPort;
  }

  public void setRemoteLocalPort(int remoteLocalPort) {
    this.remoteLocalPort = remoteLocalPort;
  }

  public Long getDnsDuration() {
    return dnsDuration;
  }

  public void setDnsDuration(Long dnsDuration) {
    this.dnsDuration = dnsDuration;
  }

  public Long getConnectDuration() {
    return connectDuration;
  }

  public void setConnectDuration(Long connectDuration) {
    this.connectDuration = connectDuration;
  }

  public Long getSslDuration() {
    return sslDuration;
  }

  public void setSslDuration(Long sslDuration) {
    this.sslDuration = sslDuration;
  }

  public boolean isKeptAlive() {
    return keptAlive;
  }

  public void setKeptAlive(boolean keptAlive) {
    this.keptAlive = keptAlive;
  }

  public boolean isTunnel() {
    return tunnel;
  }

  public void setTunnel(boolean tunnel) {
    this.tunnel = tunnel;
  }

  public boolean isWebSocket() {
    return webSocket;
  }

  public void setWebSocket(boolean webSocket) {
    this.webSocket = webSocket;
  }
}
