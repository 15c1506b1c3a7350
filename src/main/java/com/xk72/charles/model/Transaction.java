package com.xk72.charles.model;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.net.Location;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpExchangeHandler;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One recorded request and its response. Bodies are kept in TransactionBody, so a large body
 * lives in a temp file rather than in memory. The status is one of ProxyEvent's STATUS_ values.
 */
public class Transaction extends ModelNode implements Timed, Cloneable {

	private static final long serialVersionUID = 5046826557412397154L;

	private String method;
	private String protocol;
	private String host;
	/**
	 * -1 means no port, as URL.getPort gives it.
	 */
	private int port = -1;
	private int actualPort = -1;
	private String path;
	private String query;
	private String file;
	private String protocolVersion;
	private Date startTime;
	private Date endTime;
	private Date requestBeginTime;
	private Date requestCompleteTime;
	private Date responseBeginTime;
	private Long dnsDuration;
	private Long connectDuration;
	private Long sslDuration;
	private Boolean keptAlive;
	private Boolean tunnel;
	private Boolean webSocket;
	private Fields requestHeader;
	private long requestSize;
	private int requestHeaderSize;
	private Fields responseHeader;
	private long responseSize;
	private int responseHeaderSize;
	private Exception exception;
	private int status;
	private boolean requestBodyDecoded;
	private boolean responseBodyDecoded;
	private InetAddress remoteAddress;
	private InetAddress clientAddress;
	private int clientPort;
	private int clientLocalPort;
	private int remoteLocalPort;
	private String notes;
	private List<Transaction> referees;
	private List<WebSocketMessage> webSocketMessages;
	private Boolean webSocketMessagesDropped;

	/**
	 * Bodies are written into the stream by writeObject, not serialized as fields.
	 */
	transient TransactionBody requestBodyBuffer;
	transient TransactionBody responseBodyBuffer;
	/**
	 * When TransactionCopier last copied the event while a body was arriving.
	 */
	transient long lastFlushTime;
	/**
	 * The connection handling this transaction while it is live, so it can be interrupted.
	 */
	private transient HttpExchangeHandler interruptableChannel;

	public Transaction() {
	}

	public Transaction(HttpExchangeHandler interruptableChannel) {
		this.interruptableChannel = interruptableChannel;
	}

	// status names

	/**
	 * Name of a ProxyEvent status, as saved in exported sessions; parseStatus reads it back.
	 */
	public static String statusName(int status) {
		switch (status) {
			case ProxyEvent.STATUS_BEFORE: return "BEFORE";
			case ProxyEvent.STATUS_RECEIVED_REQUEST_FIRST_LINE: return "RECEIVED_REQUEST_FIRST_LINE";
			case ProxyEvent.STATUS_RECEIVED_REQUEST_URL: return "RECEIVED_REQUEST_URL";
			case ProxyEvent.STATUS_RECEIVED_REQUEST_HEADER: return "RECEIVED_REQUEST_HEADER";
			case ProxyEvent.STATUS_RESOLVING: return "RESOLVING";
			case ProxyEvent.STATUS_CONNECTING: return "CONNECTING";
			case ProxyEvent.STATUS_CONNECTED: return "CONNECTED";
			case ProxyEvent.STATUS_RECEIVING_REQUEST_BODY: return "RECEIVING_REQUEST_BODY";
			case ProxyEvent.STATUS_RECEIVED_REQUEST_BODY: return "RECEIVED_REQUEST_BODY";
			case ProxyEvent.STATUS_RECEIVED_RESPONSE_HEADER: return "RECEIVED_RESPONSE_HEADER";
			case ProxyEvent.STATUS_RECEIVING_RESPONSE_BODY: return "RECEIVING_RESPONSE_BODY";
			case ProxyEvent.STATUS_RECEIVED_RESPONSE_BODY: return "RECEIVED_RESPONSE_BODY";
			case ProxyEvent.STATUS_COMPLETE: return "COMPLETE";
			case ProxyEvent.STATUS_EXCEPTION: return "EXCEPTION";
			case ProxyEvent.STATUS_BLOCKED: return "BLOCKED";
			default: return String.valueOf(status);
		}
	}

	/**
	 * Reads a name given by statusName, or a number; anything else is STATUS_BEFORE.
	 */
	public static int parseStatus(String name) {
		if (name != null) {
			// Only the values from STATUS_BEFORE to STATUS_BLOCKED are tried, so this relies on
			// every named status lying in that range.
			for (int status = ProxyEvent.STATUS_BEFORE; status <= ProxyEvent.STATUS_BLOCKED; status++) {
				if (statusName(status).equals(name)) {
					return status;
				}
			}
		}
		return ProxyEvent.STATUS_BEFORE;
	}

	/**
	 * The status in words, e.g. "Receiving response body" for STATUS_RECEIVING_RESPONSE_BODY.
	 */
	public static String getStatusText(int status) {
		// An unknown status comes back as its number, e.g. "42".
		String name = statusName(status).replace('_', ' ').toLowerCase();
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	// the request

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

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * -1 when the request named no port.
	 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * The port connected to: the request's port, else the protocol's default.
	 */
	public int getActualPort() {
		return actualPort;
	}

	public void setActualPort(int actualPort) {
		this.actualPort = actualPort;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		// setPath, setQuery and setFile all rebuild file, so it always matches path and query.
		updateFile();
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
		updateFile();
	}

	/**
	 * The path and query, e.g. "/a?x=1".
	 */
	public String getFile() {
		return file;
	}

	/**
	 * Splits at the first '?' into path and query.
	 */
	public void setFile(String file) {
		if (file != null) {
			int index = file.indexOf('?');
			// "/a?x=1" gives "/a" and "x=1", and "/a?" gives an empty query, so file stays "/a?".
			// Without a '?' the query is null.
			path = index != -1 ? file.substring(0, index) : file;
			query = index != -1 ? file.substring(index + 1) : null;
		} else {
			path = null;
			query = null;
		}
		updateFile();
	}

	private void updateFile() {
		if (query != null) {
			// With a query but no path, file is e.g. "?x=1".
			file = (path != null ? path : "") + "?" + query;
		} else {
			file = path;
		}
	}

	/**
	 * The last segment of the path, e.g. "b.html" for "/a/b.html"; "/" for the root.
	 */
	public String getFileName() {
		if (path == null) {
			return null;
		}
		int slash = path.lastIndexOf('/');
		// With no slash lastIndexOf gives -1, so the whole path is kept. "/a/" and "" give an
		// empty name, which becomes "/".
		String name = path.substring(slash + 1);
		return name.length() > 0 ? name : "/";
	}

	/**
	 * Sets protocol, host, port and file from the URL; the actual port falls back to the
	 * protocol's default.
	 */
	public void setURL(URL url) {
		setProtocol(url.getProtocol());
		setHost(url.getHost());
		setPort(url.getPort());
		// URL.getPort is -1 when the URL names no port; getDefaultPort then gives e.g. 443 for
		// https.
		setActualPort(url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
		// URL.getFile includes the query, so setFile splits it off.
		setFile(url.getFile());
	}

	public URL toURL() throws MalformedURLException {
		return toURL(port);
	}

	/**
	 * As toURL, but with the actual port written out, e.g. http://a:80/.
	 */
	public URL toURLWithPort() throws MalformedURLException {
		return toURL(actualPort != -1 ? actualPort : port);
	}

	/**
	 * A tunnel to a port of no known protocol has no protocol, and so no URL.
	 */
	private URL toURL(int port) throws MalformedURLException {
		if (protocol == null) {
			throw new MalformedURLException("No protocol: " + this);
		}
		return new URL(protocol, host, port, file != null ? file : "");
	}

	@Override
	public Location toLocation() {
		// The port actually connected to is used, so a request without a port still gets one here.
		return new Location(protocol, host, actualPort != -1 ? actualPort : port, path, query);
	}

	public boolean isHttp() {
		return "http".equals(protocol) || "https".equals(protocol);
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public Fields getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(Fields requestHeader) {
		this.requestHeader = requestHeader;
	}

	public long getRequestSize() {
		return requestSize;
	}

	public void setRequestSize(long requestSize) {
		this.requestSize = requestSize;
	}

	public int getRequestHeaderSize() {
		return requestHeaderSize;
	}

	public void setRequestHeaderSize(int requestHeaderSize) {
		this.requestHeaderSize = requestHeaderSize;
	}

	// the response

	public Fields getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(Fields responseHeader) {
		this.responseHeader = responseHeader;
	}

	public long getResponseSize() {
		return responseSize;
	}

	public void setResponseSize(long responseSize) {
		this.responseSize = responseSize;
	}

	public int getResponseHeaderSize() {
		return responseHeaderSize;
	}

	public void setResponseHeaderSize(int responseHeaderSize) {
		this.responseHeaderSize = responseHeaderSize;
	}

	/**
	 * The HTTP status code of the response, e.g. 200; 0 without a response or status line.
	 */
	public int getResponseStatus() {
		// Only HttpFields carries a status line; other header types give 0.
		return responseHeader instanceof HttpFields ? ((HttpFields) responseHeader).getResponseStatus() : 0;
	}

	/**
	 * The version in the response's status line, e.g. "HTTP/1.1"; null without one.
	 */
	public String getResponseProtocolVersion() {
		String line = responseHeader instanceof HttpFields ? ((HttpFields) responseHeader).getFirstLine() : null;
		// "HTTP/1.1 200 OK" gives "HTTP/1.1". A first line not starting with "HTTP/" gives null.
		return line != null && line.startsWith("HTTP/") ? line.split(" ", 2)[0] : null;
	}

	// bodies

	public boolean hasRequestBody() {
		return requestBodyBuffer != null && requestBodyBuffer.hasContent();
	}

	public boolean hasResponseBody() {
		return responseBodyBuffer != null && responseBodyBuffer.hasContent();
	}

	/**
	 * The body as it was sent, so still compressed if it was; null when there is none.
	 */
	public byte[] getRequestBody() {
		return requestBodyBuffer != null ? requestBodyBuffer.getBytes() : null;
	}

	/**
	 * Null or an empty array leaves the request without a body.
	 */
	public void setRequestBody(byte[] body) {
		// An empty body is kept as no buffer, so hasRequestBody is false for it.
		requestBodyBuffer = body != null && body.length > 0 ? new TransactionBody(body) : null;
	}

	public InputStream getRequestBodyStream() {
		return requestBodyBuffer != null ? requestBodyBuffer.getInputStream() : null;
	}

	public byte[] getResponseBody() {
		return responseBodyBuffer != null ? responseBodyBuffer.getBytes() : null;
	}

	public void setResponseBody(byte[] body) {
		responseBodyBuffer = body != null && body.length > 0 ? new TransactionBody(body) : null;
	}

	public InputStream getResponseBodyStream() {
		return responseBodyBuffer != null ? responseBodyBuffer.getInputStream() : null;
	}

	public boolean isRequestBodyDecoded() {
		return requestBodyDecoded;
	}

	/**
	 * True when the body kept is already free of its Content-Encoding.
	 */
	public void setRequestBodyDecoded(boolean requestBodyDecoded) {
		this.requestBodyDecoded = requestBodyDecoded;
	}

	public boolean isResponseBodyDecoded() {
		return responseBodyDecoded;
	}

	public void setResponseBodyDecoded(boolean responseBodyDecoded) {
		this.responseBodyDecoded = responseBodyDecoded;
	}

	/**
	 * The body with its Content-Encoding (gzip, deflate) undone; as sent when the encoding is
	 * unknown or the body does not decode.
	 */
	public byte[] getDecodedRequestBody() {
		return decode(getRequestContentEncoding(), requestBodyDecoded, getRequestBody());
	}

	public byte[] getDecodedResponseBody() {
		return decode(getResponseContentEncoding(), responseBodyDecoded, getResponseBody());
	}

	public InputStream getDecodedRequestBodyStream() {
		byte[] body = getDecodedRequestBody();
		return body != null ? new ByteArrayInputStream(body) : null;
	}

	/**
	 * In the charset the Content-Type names, else ISO-8859-1.
	 */
	public String getDecodedRequestBodyAsString() {
		return asString(requestHeader, getDecodedRequestBody());
	}

	public String getDecodedResponseBodyAsString() {
		return asString(responseHeader, getDecodedResponseBody());
	}

	public long getDecodedRequestSize() {
		byte[] body = getDecodedRequestBody();
		return body != null ? body.length : 0;
	}

	public long getDecodedResponseSize() {
		byte[] body = getDecodedResponseBody();
		return body != null ? body.length : 0;
	}

	/**
	 * The Content-Encoding header of the request, e.g. "gzip"; null without one.
	 */
	public String getRequestContentEncoding() {
		return requestHeader != null ? requestHeader.getField("Content-Encoding") : null;
	}

	public String getResponseContentEncoding() {
		return responseHeader != null ? responseHeader.getField("Content-Encoding") : null;
	}

	private static byte[] decode(String encoding, boolean decoded, byte[] body) {
		// The decoded flag stops a body that was already decoded from being decoded a second time.
		if (body == null || decoded || encoding == null) {
			return body;
		}
		try {
			return ContentHeaders.decodeContentEncoding(encoding, body);
		} catch (IOException e) {
			return body;
		}
	}

	private static String asString(Fields headers, byte[] body) {
		if (body == null) {
			return null;
		}
		// e.g. "text/html; charset=UTF-8" gives UTF-8. Headers without a charset fall back to
		// ISO-8859-1, which maps every byte to a char.
		String charset = headers != null ? ContentHeaders.getCharset(headers) : null;
		try {
			return new String(body, charset != null ? charset : "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// A charset name the JVM does not know also falls back to ISO-8859-1.
			return new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
		}
	}

	// WebSocket messages

	public Boolean getWebSocket() {
		return webSocket;
	}

	public void setWebSocket(Boolean webSocket) {
		this.webSocket = webSocket;
	}

	/**
	 * Past the recording limit the oldest messages are dropped, and getWebSocketMessagesDropped
	 * tells so.
	 */
	public void addWebSocketMessage(WebSocketMessage message) {
		// Read outside the lock. Without a context max is -1, which means no limit. A limit of 0
		// empties the list on every add.
		int max = CharlesContext.getInstance() != null
		          ? CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getMaxWebSocketMessages()
		          : -1;
		// The same lock guards collectWebSocketMessages and the copy in clone, so neither sees the
		// list half changed.
		synchronized (this) {
			if (webSocketMessages == null) {
				webSocketMessages = new ArrayList<WebSocketMessage>();
			}
			webSocketMessages.add(message);
			if (max >= 0) {
				// Drops from the front, so the newest max messages remain. The dropped flag is set
				// only when one is actually removed.
				while (webSocketMessages.size() > max) {
					webSocketMessages.remove(0);
					webSocketMessagesDropped = Boolean.TRUE;
				}
			}
		}
		// Fired after the lock is released. It is marked peripheral because a new message leaves
		// the node's tree display as it was.
		fireModelListenerModelChanged(new ModelEvent(this, true));
	}

	/**
	 * Adds the messages in the order they arrived to the given list.
	 */
	public synchronized void collectWebSocketMessages(List<WebSocketMessage> into) {
		if (webSocketMessages != null) {
			into.addAll(webSocketMessages);
		}
	}

	/**
	 * Null unless messages were dropped.
	 */
	public Boolean getWebSocketMessagesDropped() {
		return webSocketMessagesDropped;
	}

	// timings

	@Override
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@Override
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getRequestBeginTime() {
		return requestBeginTime;
	}

	public void setRequestBeginTime(Date requestBeginTime) {
		this.requestBeginTime = requestBeginTime;
	}

	public Date getRequestCompleteTime() {
		return requestCompleteTime;
	}

	public void setRequestCompleteTime(Date requestCompleteTime) {
		this.requestCompleteTime = requestCompleteTime;
	}

	public Date getResponseBeginTime() {
		return responseBeginTime;
	}

	public void setResponseBeginTime(Date responseBeginTime) {
		this.responseBeginTime = responseBeginTime;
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

	// connection

	public Boolean getKeptAlive() {
		return keptAlive;
	}

	public void setKeptAlive(Boolean keptAlive) {
		this.keptAlive = keptAlive;
	}

	public Boolean getTunnel() {
		return tunnel;
	}

	public void setTunnel(Boolean tunnel) {
		this.tunnel = tunnel;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public InetAddress getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(InetAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public InetAddress getClientAddress() {
		return clientAddress;
	}

	public void setClientAddress(InetAddress clientAddress) {
		this.clientAddress = clientAddress;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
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

	/**
	 * Null once the transaction is over.
	 */
	public HttpExchangeHandler getInterruptableChannel() {
		return interruptableChannel;
	}

	public void clearChannel() {
		interruptableChannel = null;
	}

	// notes

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Adds the text on a line of its own after any notes already there.
	 */
	public void appendNotes(String note) {
		// e.g. "a" then "b" gives "a\nb". The first note is taken as it is.
		notes = notes == null ? note : notes + "\n" + note;
	}

	// referees: the transactions this one, as their referer, led to

	public synchronized List<Transaction> getReferees() {
		// A copy is returned, so callers can iterate while referees are added or removed.
		return referees != null ? new ArrayList<Transaction>(referees) : new ArrayList<Transaction>(0);
	}

	synchronized void addReferee(Transaction transaction) {
		if (referees == null) {
			referees = new ArrayList<Transaction>(1);
		}
		// A transaction already present is not added again; contains compares with equals.
		if (!referees.contains(transaction)) {
			referees.add(transaction);
		}
	}

	synchronized void removeReferee(Transaction transaction) {
		if (referees != null) {
			referees.remove(transaction);
		}
	}

	// the model

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		if (method != null) {
			buffer.append(method).append(' ');
		}
		if (protocol != null) {
			buffer.append(protocol).append("://");
		}
		// The host is appended even when null, giving "null".
		buffer.append(host);
		if (port != -1) {
			buffer.append(':').append(port);
		}
		if (file != null) {
			buffer.append(file);
		}
		return buffer.toString();
	}

	@Override
	public Date getEarliestStartTime() {
		return startTime;
	}

	@Override
	public Date getLatestTime() {
		// Until the transaction ends, the latest time is its start.
		return endTime != null ? endTime : startTime;
	}

	@Override
	public long getTotalRequestSize() {
		// Header sizes and body sizes are counted apart; the total is their sum.
		return requestHeaderSize + requestSize;
	}

	@Override
	public long getTotalResponseSize() {
		return responseHeaderSize + responseSize;
	}

	@Override
	public long getTotalSize() {
		return getTotalRequestSize() + getTotalResponseSize();
	}

	/**
	 * As getTotalRequestSize, with the body counted after its Content-Encoding is undone.
	 */
	public long getTotalDecodedRequestSize() {
		// Without a kept body the recorded size stands in, so a body not kept still counts.
		return requestHeaderSize + (hasRequestBody() ? getDecodedRequestSize() : requestSize);
	}

	public long getTotalDecodedResponseSize() {
		return responseHeaderSize + (hasResponseBody() ? getDecodedResponseSize() : responseSize);
	}

	/**
	 * Milliseconds from start to end; 0 until both are known.
	 */
	@Override
	public long getDuration() {
		return TransactionTimings.totalDuration(this, 0L);
	}

	/**
	 * A copy with no parent and its own headers, bodies and lists; it shares nothing that an
	 * edit of the copy could change in the original.
	 */
	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so each mutable field the copy must not share
			// is replaced below.
			Transaction copy = (Transaction) super.clone();
			copy.deepClone();
			// The copy belongs to no tree and no referer.
			copy.parent = null;
			copy.referees = null;
			copy.interruptableChannel = null;
			copy.requestHeader = requestHeader != null ? (Fields) requestHeader.clone() : null;
			copy.responseHeader = responseHeader != null ? (Fields) responseHeader.clone() : null;
			// A new TransactionBody is made, so the copy never holds the original's buffer object.
			copy.setRequestBody(getRequestBody());
			copy.setResponseBody(getResponseBody());
			// The lock keeps addWebSocketMessage from changing the list while it is copied.
			synchronized (this) {
				copy.webSocketMessages = webSocketMessages != null ? new ArrayList<WebSocketMessage>(webSocketMessages) : null;
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// The bodies follow the default fields. readObject must read them in the same order,
		// request then response.
		out.defaultWriteObject();
		// A missing body is written as null and read back as no body.
		out.writeObject(getRequestBody());
		out.writeObject(getResponseBody());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Going through setRequestBody means an empty array read back also leaves no body.
		setRequestBody((byte[]) in.readObject());
		setResponseBody((byte[]) in.readObject());
	}
}
