package com.xk72.proxy.http;

import com.xk72.amf.AmfHandler;
import com.xk72.gzip.GzipInputStream;
import com.xk72.proxy.CredentialProvider;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.AddressBoundHandler;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.ProxyTransactionHandler;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.ByteSink;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.ChunkedOutputStream;
import com.xk72.proxy.io.CompressInputStream;
import com.xk72.proxy.io.CountingInputStream;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.ForwardingOutputStream;
import com.xk72.proxy.io.LimitedInputStream;
import com.xk72.proxy.io.NullOutputStream;
import com.xk72.proxy.io.TimedInputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.logging.Logger;

import jcifs.util.Base64;

/**
 * Relays a single HTTP exchange between the client and the server.
 */
public final class ProxyHttpHandler implements AmfHandler {

	private static final Logger logger = Logger.getLogger("com.xk72.proxy.http.ProxyHttp");
	private static int STATUS_OK = 1;
	private static int STATUS_RETRY = 2;

	private static final int BUFFER_SIZE = 28960;
	private static final long MAX_BUFFERED_BODY_SIZE = 1024 * 1024 * 20;

	private final ProxyTransactionHandler listener;
	private final ProxyEvent event;
	private final ByteLineStream clientInput;
	private final ByteSink clientOutput;
	private final RemoteConnection serverConnection;
	private final boolean proxy;  // the request is forwarded with an absolute URI
	private final boolean direct;  // the client connection uses Connection instead of Proxy-Connection
	private final byte[] buffer;

	public ProxyHttpHandler(ProxyTransactionHandler listener, ProxyEvent event, ByteLineStream clientInput, ByteSink clientOutput, RemoteConnection serverConnection, boolean proxy, boolean direct) {
		this.listener = listener;
		this.event = event;
		this.clientInput = clientInput;
		this.clientOutput = clientOutput;
		this.serverConnection = serverConnection;
		this.proxy = proxy;
		this.direct = direct;
		buffer = new byte[BUFFER_SIZE];
	}

	/**
	 * Completely handles the request
	 */
	public final int handleRequest() throws ProxyException, IOException {
		HttpFields fields = (HttpFields) event.getRequestHeader();
		ExchangeResult result = sendRequest(fields);
		if (sendResponse(fields, result.getHeaders(), result.isCloseConnection(), false)) {
			return STATUS_RETRY;
		} else {
			return STATUS_OK;
		}
	}

	/**
	 * Proxies request.
	 */
	private int proxyRequest(HttpFields fields) throws ProxyException, IOException {
		ExchangeResult result = sendRequest(fields);
		if (sendResponse(fields, result.getHeaders(), result.isCloseConnection(), false)) {
			return STATUS_RETRY;
		} else {
			return STATUS_OK;
		}
	}

	/**
	 * Whether the client closes its connection after this request: Connection: Close, or on a
	 * connection to the proxy also Proxy-Connection: Close.
	 */
	static boolean requestsClose(Fields fields, boolean direct) {
		return "Close".equalsIgnoreCase(fields.getField("Connection"))
				|| (!direct && "Close".equalsIgnoreCase(fields.getField("Proxy-Connection")));
	}

	/**
	 * Sends the request to the server and reads the response header.
	 */
	public final ExchangeResult sendRequest(HttpFields fields) throws ProxyException, IOException {
		boolean closeConnection = requestsClose(fields, direct);
		if (!direct) {
			// Proxy-Connection has meaning only for this proxy connection
			if (!proxy) {
				fields.removeField("Proxy-Connection");
			}
		}
		boolean sentAuthenticationHeader = ProxyAuthentication.hasProxyAuthorization(fields);
		// If there is a Proxy-Authorization header, copy it to the Authorization field
		if (sentAuthenticationHeader && !direct) {
			fields.addField("Authorization", fields.getField("Proxy-Authorization"));
			if (!proxy) {
				fields.removeField("Proxy-Authorization");
			}
		}
		if (proxy) {
			String host = event.getHost();
			if (event.getRemoteAddress() != null) {
				host = event.getRemoteAddress().getHostAddress();
			}
			fields.setFirstLine(
				event.getMethod() + " "
				+ event.getProtocol() + "://" + host + ((event.getPort() != -1) ? ":" + event.getPort() : "")
				+ event.getFile() + " "
				+ event.getProtocolVersion()
			);

			
			boolean bufferNeeded = false;
			ProxySettings proxy = (this.listener instanceof CredentialProvider) ? ((CredentialProvider) this.listener).getProxySettings(event.getProtocol()) : null;
			if (proxy != null) {
				if (proxy.isRequiresAuthentication()) {
					bufferNeeded = true;
				}
			}
			if (bufferNeeded) {
				event.setBufferRequestBody();
			}
			
		} else {
			fields.setFirstLine(event.getMethod() + " " + event.getFile() + " " + event.getProtocolVersion());
		}
		sendRequestBody(fields, false);
		HttpFields responseFields = readResponseHeader(false);  // read the response from the actual server from this point.
		if (proxy && responseFields.getResponseStatus() == 407 && !sentAuthenticationHeader) {  //  407 is the proxy auth required header
			handleProxyAuth(fields, closeConnection, responseFields);
			responseFields = (HttpFields) event.getResponseHeader();
		}
		return new ExchangeResult(responseFields, closeConnection);
	}

	protected final boolean handleProxyAuth(HttpFields fields, boolean closeConnection, HttpFields responseFields) {
		try {
			if (!(listener instanceof CredentialProvider)) {
				return false;
			}
			ProxySettings proxy = ((CredentialProvider) this.listener).getProxySettings(event.getProtocol());
			if (proxy != null && proxy.isRequiresAuthentication()) {
				boolean basicAuthentication = false;
				String[] headers = responseFields.getFieldValues("Proxy-Authenticate");
				if (headers != null) {
					for (String header : headers) {
						if (header.toUpperCase().startsWith("Basic".toUpperCase())) {
							basicAuthentication = true;
							break;
						}
					}
				}
				if (basicAuthentication) {
					// Drains the 407 body without sending it to the client (quiet), so the
					// connection is positioned at the next response; a true result means the
					// server asked to close, so the connection is re-established before retrying.
					if (sendResponse(fields, responseFields, closeConnection, true)) {
						if (!releaseConnection()) {
							throw new ProxyException("Cannot reconnect this stream to continue Basic negotiation");
						}
					}
					// The clone keeps the Proxy-Authorization header added below off the caller's
					// request fields, so the NTLM round that follows starts from the original
					// headers.
					fields = (HttpFields) fields.clone();

					{
						CredentialProvider credentialProvider = (CredentialProvider) listener;
						final String key = event.getProtocol();
	
						final Fields proxyFields = fields;
						ProxySettings settings = credentialProvider.getProxySettings(key);
						// Reads the settings again rather than reusing proxy; getProxySettings was
						// already non-null for this key above.
						if (settings.isRequiresAuthentication()) {
							String userPass = settings.getUsername() + ":" + settings.getPassword();
							// The bytes come from the platform default charset, so non-ASCII user
							// names or passwords encode differently across machines.
							String proxyUserPass = Base64Codec.encode(userPass.getBytes());
							proxyFields.addField("Proxy-Authorization", "Basic " + proxyUserPass);
						}
					}
					
					// The body must have been buffered on the first send, because the client
					// stream has already been consumed; sendRequest turns buffering on whenever
					// the upstream proxy requires authentication.
					sendBufferedBody(fields, true);
					responseFields = readResponseHeader(false);  // read the response from the server
					// Any status other than 407 ends negotiation; a second 407 falls through to
					// try a challenge/response scheme with the same response header.
					if (responseFields.getResponseStatus() != 407) { // auth was successful!
						return true;
					}
					// fall through to NTLM testing to set it all back up again...
				}
	
				/*
				 * The handshaking phase:
				 *    * Negotiate.
				 *    * Challenge/Response.
				 */
				NtlmAuthState shaken = null;
				if ((shaken = ProxyAuthentication.nextAuthenticationToken(responseFields, proxy)) != null) {
					// This is pretty much the same stuff as the Basic negotiations.
					if (sendResponse(fields, responseFields, closeConnection, true)) {
						if (!releaseConnection()) {
							throw new ProxyException("Cannot reconnect this stream to continue NTLM negotiation");
						}
					}
	
					// Clone up the fields again again...
					HttpFields proxyFields = (HttpFields) fields.clone();
	
					// Remove before add so only one Proxy-Authorization header is sent per round.
					proxyFields.removeField("Proxy-Authorization");
					proxyFields.addField("Proxy-Authorization", shaken.getChallenge() + " " + Base64.encode(shaken.getNtlmMessage().toByteArray()));
	
					// Change the Proxy-Connection field to 'keep-alive'
					proxyFields.removeField("Proxy-Connection");
					// Challenge/response tokens are tied to the connection, so the server must be
					// asked to keep it open between rounds.
					proxyFields.addField("Proxy-Connection", "Keep-alive");
	
					// Okay .. send it back (have to send the contentlength... grr)
					sendBufferedBody(proxyFields, true);
	
					// Check the response... if another round is needed, answer the challenge.
					responseFields = readResponseHeader(true);
					if (responseFields.getResponseStatus() == 407) {
						/*
						 * Drain the challenge response quietly, then answer it.
						 */
						if ((shaken = ProxyAuthentication.nextAuthenticationToken(responseFields, proxy)) != null) {
							// Drained with forceClose false because closing here would lose the
							// handshake connection.
							sendResponse(proxyFields, responseFields, false, true);
							proxyFields.removeField("Proxy-Authorization");
							proxyFields.addField("Proxy-Authorization", shaken.getChallenge() + " " + Base64.encode(shaken.getNtlmMessage().toByteArray()));
							sendBufferedBody(proxyFields, true);
							responseFields = readResponseHeader(false);
							if (responseFields.getResponseStatus() != 407) {
								return true;
							}
						}
					}
				}
			}
		} catch (Throwable cause) {
			// Rethrows checked exceptions unchanged even though this method declares none.
			throw sneakyThrow(cause);
		}
		// False means the original 407 response stays in place for the caller to relay.
		return false;
	}

	/**
	 * Sends the request header and body to the server.
	 *
	 * @param fields The request header
	 * @param quiet Whether the event should be left untouched
	 */
	public final void sendRequestBody(Fields fields, boolean quiet) throws ProxyException, IOException {
		// On a reused connection the server may already have closed it; retryConnection reconnects
		// only while the event is still marked kept-alive.
		if (event.isKeptAlive()) {
			if (!serverConnection.isStillOpen()) {
				if (!retryConnection()) {
					throw new RemoteServerClosedConnectionException("Remote server closed the connection before receiving request header");
				}
			}
		}
		boolean chunked = (fields.getField("Transfer-Encoding") != null) && fields.getField("Transfer-Encoding").equalsIgnoreCase("chunked");
		boolean bufferBody = event.isBufferRequestBody() && !quiet;
		long contentLengthDeclared = fields.getLongField("Content-Length");

		// Bodies larger than MAX_BUFFERED_BODY_SIZE are not buffered
		if (bufferBody) {
			if (contentLengthDeclared > MAX_BUFFERED_BODY_SIZE) {
				logger.warning("Requested to buffer request body but it is too large (" + contentLengthDeclared + ") for " + event);
				bufferBody = false;
			}
		}

		InputStream in = null;
		OutputStream out = null;
		long totalRead = 0;
		if (chunked) {
			// If it's chunked, we're reading using InputStreams.
			in = new com.xk72.proxy.io.ChunkedInputStream(clientInput);
			// Chunked input signals its own end, so the length bound is lifted and the loop stops
			// on -1.
			contentLengthDeclared = Long.MAX_VALUE;
		} else if (contentLengthDeclared == 0) {
			in = new LimitedInputStream(clientInput, 0L);
		} else if (contentLengthDeclared < 0) {  // allow empty format.
			// No Content-Length and not chunked: the request is treated as having no body and
			// nothing is read from the client.
			contentLengthDeclared = 0;
			in = null;
		} else {
			in = clientInput;
		}
		if (!quiet) {
			event.setRequestBeginTime(new Date());  // provide the stats information in this way.
		}

		// When buffering, headers are held back so Content-Length can be rewritten to the real
		// byte count in sendBufferedBody.
		if (!bufferBody) {
			writeRequestHeaders(fields, quiet);
		}

		if (in != null) {
			ByteArrayOutputStream bufferedOutput = null;
			if (bufferBody) {
				// Initial capacity is capped at 20 MiB (20,971,520 bytes); a declared size over
				// that already disabled buffering above.
				bufferedOutput = new ByteArrayOutputStream((int) Math.min(contentLengthDeclared, MAX_BUFFERED_BODY_SIZE));
			} else {
				if (!quiet) {
					listener.receivingRequestBody(event, buffer, 0);
				}
				if (chunked) {
					out = new ChunkedOutputStream(new ForwardingOutputStream(serverConnection.getBufferedOutput()));
				} else {
					if (contentLengthDeclared > 0) {
						out = new ForwardingOutputStream(serverConnection.getBufferedOutput());
					}
				}
			}
			int read;
			// Each read asks for at most the remaining declared bytes, so the client stream is
			// never read past this request; e.g. 30,000 declared gives reads of 28,960 then 1,040.
			while (totalRead < contentLengthDeclared && (read = in.read(buffer, 0, (int) Math.min(contentLengthDeclared - totalRead, BUFFER_SIZE))) != -1) {
				totalRead += read;
				if (!quiet) {
					event.setRequestSize(totalRead);
					listener.receivingRequestBody(event, buffer, read);
				}
				if (bufferBody) {
					bufferedOutput.write(buffer, 0, read);
				} else {
					out.write(buffer, 0, read);
				}
			}
			if (bufferBody) {
				bufferedOutput.close();
				byte[] content = bufferedOutput.toByteArray();
				event.setReceivingBuffer(content);
				event.setReceivingBufferLength(content.length);
			} else if (!quiet) {
				event.setReceivingBuffer(null);  // make sure we don't hog memory
				event.setReceivingBufferLength(0);
			}
			if (!quiet) {
				event.setRequestSize(totalRead);
				event.setRequestCompleteTime(new Date());
				listener.receivedRequest(event);
			}
		} else if (!quiet) {
			event.setRequestSize(0);
			event.setReceivingBuffer(null);  // make sure we don't hog memory
			event.setReceivingBufferLength(0);
			event.setRequestCompleteTime(new Date());
			listener.receivedRequest(event);
		}
		if (bufferBody) {
			// Uses the event's stored header, not the fields argument; the two are the same object
			// only when the caller passed event.getRequestHeader().
			sendBufferedBody(event.getRequestHeader(), quiet);
			return;
		}
		if (out != null) {
			out.close();
		}
		serverConnection.getBufferedOutput().flush();
	}

	private void sendBufferedBody(Fields fields, boolean quiet) throws ProxyException, IOException {
		OutputStream out = null;
		boolean chunked = (fields.getField("Transfer-Encoding") != null) && (fields.getField("Transfer-Encoding").equalsIgnoreCase("chunked"));

		byte[] fromBuffer = event.getReceivingBuffer();
		if (fromBuffer != null) {
			// Trims to the recorded length because the stored array may be larger than the valid
			// data.
			if (fromBuffer.length != event.getReceivingBufferLength()) {
				byte[] temp = new byte[event.getReceivingBufferLength()];
				System.arraycopy(fromBuffer, 0, temp, 0, event.getReceivingBufferLength());
				fromBuffer = temp;
			}
		}

		if (!chunked) {
			if (fromBuffer != null) {
				int contentLength = fromBuffer.length;
				// Remove then add leaves exactly one Content-Length, matching the buffer even if
				// the client's value differed.
				fields.removeField("Content-Length");
				fields.addField("Content-Length", "" + contentLength);
			}
		}

		if (!quiet) {
			event.setRequestBeginTime(new Date());  // log information
		}

		writeRequestHeaders(fields, quiet);

		if (fromBuffer != null) {
			CountingOutputStream countingOutput = new CountingOutputStream(serverConnection.getBufferedOutput());
			if (chunked) {
				out = new ChunkedOutputStream(new ForwardingOutputStream(countingOutput));
			} else {
				out = new ForwardingOutputStream(countingOutput);
			}
			out.write(fromBuffer, 0, fromBuffer.length);
			if (!quiet) {
				event.setRequestSize((int) countingOutput.getCount());
			}
		} else {
			if (!quiet) {
				event.setRequestSize(0);
			}
		}

		if (!quiet) {
			event.setRequestCompleteTime(new Date());  // log information
		}
		if (out != null) {
			out.close();
		}
		// back to normal operation!
		serverConnection.getBufferedOutput().flush();
	}

	private void writeRequestHeaders(Fields fields, boolean quiet) throws ProxyException, IOException {
		// Retries only while retryConnection reconnects; it clears the kept-alive flag, so at most
		// one retry happens before the IOException propagates.
		while (true) {
			try {
				CountingOutputStream countingOutput;
				countingOutput = new CountingOutputStream(serverConnection.getBufferedOutput());
				fields.write(countingOutput);
				if (!quiet) {
					event.setRequestHeaderSize((int) countingOutput.getCount());
				}
				return;
			} catch (IOException e) {
				if (!retryConnection()) {
					throw e;
				}
			}
		}
	}

	private boolean retryConnection() throws ProxyException, IOException {
		if (event.isKeptAlive()) {
			if (serverConnection instanceof AddressBoundHandler) {
				return releaseConnection();
			}
		}
		return false;
	}

	private boolean releaseConnection() throws ProxyException, IOException {
		if (serverConnection instanceof AddressBoundHandler) {
			((AddressBoundHandler) serverConnection).execute(event);
			event.setKeptAlive(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called before the response headers are read
	 * Sets relevant information to the event.
	 *
	 * @param quiet Whether the event should be left untouched.
	 */
	public final HttpFields readResponseHeader(boolean quiet) throws IOException {
		HttpFields fields;
		// Waits for some data.
		serverConnection.getBufferedInput().waitForData();
		// Time how long it takes to get the response after the request...
		TimedInputStream timedInput = new TimedInputStream(serverConnection.getBufferedInput());
		// Read the response header.
		fields = new HttpFields();
		try {
			fields.read(timedInput);
		} catch (EOFException cause) {
			throw new RemoteServerClosedConnectionException("Remote server closed the connection before sending response header");
		}
		// Interim 100 responses are forwarded at once and skipped; the previous status line is
		// recorded on the final header.
		while (fields.getResponseStatus() == 100) {  // 100 Continue
			fields.write(clientOutput);  // pass the interim response on to the client.
			// Flush the information out so that the client can receive the status of 100
			clientOutput.flush();
			String previous = fields.getFirstLine();
			timedInput.resetCounters();
			// Time to read the next block of information
			fields = new HttpFields();
			fields.read(timedInput);
			fields.addField("X-Charles-Received-Continue", "" + previous);
		}
		event.setResponseHeader(fields);
		if (!quiet) {
			// Size of the header information for the statistics
			event.setResponseHeaderSize((int) timedInput.getCount());
			// Time at which the response began to arrive
			event.setResponseBeginTime(timedInput.getFirstReadTime());
		}
		return fields;
	}

	/**
	 * Called after the request body has been sent
	 *
	 * @param requestHeaders Headers sent by the client
	 * @param responseHeaders Headers received by the server
	 * @param forceClose Whether the connection must be closed
	 * @param quiet Whether the response is only drained instead of being sent to the client
	 * @return Whether the connection should be closed
	 */
	public final boolean sendResponse(HttpFields requestHeaders, HttpFields responseHeaders, boolean forceClose, boolean quiet) throws ProxyException, IOException {
		if (!quiet) {
			listener.receivedResponseHeader(event);
		}
		long contentLength = responseHeaders.getLongField("Content-Length");
		CountingInputStream countingInput;
		InputStream inBody = countingInput = new CountingInputStream(serverConnection.getBufferedInput());  // get the input stream for the response from the server.
		boolean closeConnection;
		// In the event that we're proxying the connection... does it close or not?
		if (!proxy) {
			closeConnection = (responseHeaders.getField("Connection") != null) && responseHeaders.getField("Connection").equalsIgnoreCase("Close");
		} else {
			// When forwarding to another proxy, its Proxy-Connection answer takes precedence over
			// Connection.
			closeConnection = (responseHeaders.getField("Proxy-Connection") != null) ? responseHeaders.getField("Proxy-Connection").equalsIgnoreCase("Close") :
							(responseHeaders.getField("Connection") != null) && responseHeaders.getField("Connection").equalsIgnoreCase("Close");
		}
		// If not a direct connection, a request below 1.1 always closes the connection
		if (!direct && !(requestHeaders.getHttpVersion() >= 1.1)) {
			closeConnection = true;
		} else {
			boolean keepAlive;
			// If either the request or response header is less than 1.1 then it closes unless keep-alive was sent.
			if ((!(requestHeaders.getHttpVersion() >= 1.1) || !(responseHeaders.getHttpVersion() >= 1.1))) {
				if (!proxy) {
					keepAlive = (responseHeaders.getField("Connection") != null) && responseHeaders.getField("Connection").equalsIgnoreCase("Keep-alive");
				} else {
					keepAlive = (responseHeaders.getField("Proxy-Connection") != null) && responseHeaders.getField("Proxy-Connection").equalsIgnoreCase("Keep-alive");
				}
				if (!keepAlive) {
					closeConnection = true;
				}
			}
		}

		// Check for chunked data
		boolean writeTE = false;
		boolean hasTE = false;
		boolean httpOneOne = requestHeaders.getHttpVersion() >= 1.1;
		String transferEncoding = responseHeaders.getField("Transfer-Encoding");
		if (transferEncoding != null && transferEncoding.equalsIgnoreCase("chunked")) {
			inBody = new ChunkedInputStream(inBody);
			writeTE = true;
			hasTE = true;
		}
		// No body for 304, 204, 205, any status code 1xx, or a HEAD request
		boolean noMessageBody = hasNoBody(responseHeaders);
		if (noMessageBody) {
			contentLength = 0;
			// Clearing httpOneOne stops a body-less response from being given chunked framing
			// later.
			httpOneOne = false;
			inBody = null;
		}
		if (hasTE) {
			contentLength = -1;
		}
		// Without a length or chunking the body ends when the connection closes
		if (contentLength == -1 && !hasTE && !closeConnection) {
			closeConnection = true;
		}
		if (contentLength != -1 && inBody != null) {
			/*
			 * Limit the content so that non-chunked data
			 * doesn't read past the end of the response!
			 */
			inBody = new LimitedInputStream(inBody, contentLength);
		}
		String contentEncoding = responseHeaders.getField("Content-Encoding");
		if (contentEncoding != null && !direct && requestHeaders.getHttpVersion() <= 1.0 && !quiet && !noMessageBody) {
			// HTTP/1.0 clients get the body decoded
			event.setWantResponseBodyDecoded();
		}
		boolean bufferBody = event.isBufferResponseBody() && !quiet && !noMessageBody;
		boolean finishedDecoding = false;
		if (bufferBody) {
			if (contentLength > MAX_BUFFERED_BODY_SIZE) {
				logger.warning("Requested to buffer response body but it is too large (" + contentLength + ") for " + event);
				bufferBody = false;
			} else {
				finishedDecoding = true;
			}
		}
		// the body as received from the server, before any decoding
		InputStream inBodyEncoded = inBody;
		if (contentEncoding != null && event.isWantResponseBodyDecoded()) {
			if (inBody != null) {
				if (contentEncoding.equalsIgnoreCase("gzip") || contentEncoding.equalsIgnoreCase("x-gzip")) {
					inBody = new GzipInputStream(inBody);
					finishedDecoding = true;
					event.setResponseBodyDecoded(true);

				} else if (contentEncoding.equalsIgnoreCase("compress") || contentEncoding.equalsIgnoreCase("x-compress")) {  // a widely used format... means "LZW compression"
					inBody = new CompressInputStream(inBody);
					finishedDecoding = true;
					event.setResponseBodyDecoded(true);
				}
			}
		}
		if (bufferBody) {
			// A negative length (chunked or unknown) starts the buffer at 1024 bytes.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(contentLength > 0 ? (int) contentLength : 1024);
			int read = inBody.read(buffer, 0, BUFFER_SIZE);
			while (read != -1) {
				event.setResponseSize(countingInput.getCount());
				listener.receivingResponseBody(event, buffer, read);
				baos.write(buffer, 0, read);
				read = inBody.read(buffer, 0, BUFFER_SIZE);
			}

			// Read whatever is left of the encoded body from the server.
			while ((read = inBodyEncoded.read(buffer, 0, BUFFER_SIZE)) != -1) {
			};

			byte[] content = baos.toByteArray();
			event.setReceivingBuffer(content);
			event.setReceivingBufferLength(baos.size());
			event.setResponseSize(countingInput.getCount());  // do this so we have a valid size to write
			event.setEndTime(new Date());
			listener.receivedResponse(event);
		}
		HttpFields clientResponse = (HttpFields) event.getResponseHeader().clone();
		if (hasTE) {
			clientResponse.removeField("Transfer-Encoding");
		}

		// The body is sent decoded
		if (event.isResponseBodyDecoded()) {
			clientResponse.removeField("Content-Encoding");
		}

		/*
		 * For authentication
		 */
		String temp0[] = null;
		if (!direct) {
			// A server's WWW-Authenticate challenge is turned into a 407 Proxy-Authenticate toward
			// a proxy client, when ProxyAuthentication allows it.
			if ((clientResponse.getField("WWW-Authenticate") != null) && (temp0 = clientResponse.getFieldValues("WWW-Authenticate")) != null && ProxyAuthentication.canRelayAsProxyAuthenticate(temp0)) {
				for (String header : temp0) {
					clientResponse.addField("Proxy-Authenticate", header);
				}
				clientResponse.removeField("WWW-Authenticate");
				if (event.getProtocolVersion() != null) {
					clientResponse.setFirstLine(event.getProtocolVersion() + " 407 Proxy Authentication Required");
				} else {
					clientResponse.setFirstLine("HTTP/1.0 407 Proxy Authentication Required");
				}
				if (ProxyAuthentication.requiresKeepAlive(temp0)) {
					closeConnection = false;
				}
			}
			if (proxy) {
				if ((clientResponse.getField("Proxy-Authenticate") != null) && (temp0 = clientResponse.getFieldValues("Proxy-Authenticate")) != null) {
					// The field is already set up - so don't touch it
					if (ProxyAuthentication.requiresKeepAlive(temp0)) {
						closeConnection = false;
					}
				}
			}
		}

		// Once decoded the original Content-Length no longer holds: HTTP/1.1 clients get chunked
		// framing, older ones get the body delimited by closing the connection.
		if (finishedDecoding) {  // requires transform
			if (httpOneOne) {
				writeTE = true;
			} else {
				if (contentLength != -1) {
					clientResponse.removeField("Content-Length");
				}
				closeConnection = true;
			}
		}
		if (writeTE) {
			if (contentLength != -1) {
				clientResponse.removeField("Content-Length");
			}
			clientResponse.addField("Transfer-Encoding", "chunked");
		}
		if (forceClose) {
			closeConnection = true;
		}
		// Both hop-by-hop headers are replaced by the single one matching how the client
		// connected.
		clientResponse.removeField("Connection");
		clientResponse.removeField("Proxy-Connection");
		if (closeConnection) {
			if (direct) {
				clientResponse.addField("Connection", "Close");
			} else {
				clientResponse.addField("Proxy-Connection", "Close");
			}
		} else if (direct) {
			clientResponse.addField("Connection", "Keep-alive");
		} else {
			clientResponse.addField("Proxy-Connection", "Keep-alive");
		}
		ByteSink sink = clientOutput;
		if (quiet) {
			sink = new ByteSink(new NullOutputStream());
		}
		OutputStream out = new ForwardingOutputStream(sink);
		if (writeTE) {
			out = new ChunkedOutputStream(out);
		}
		boolean brokenPipe = false;
		if (!bufferBody) {
			clientResponse.write(sink);
			sink.flush();                  // send it to the client.
			if (!noMessageBody) {
				if (!quiet) {
					listener.receivingResponseBody(event, buffer, 0);
				}
				// Read from serverConnection, write to clientOutput.
				int read = inBody.read(buffer, 0, BUFFER_SIZE);
				while (read != -1) {
					if (!quiet) {
						event.setResponseSize(countingInput.getCount());
						listener.receivingResponseBody(event, buffer, read);
					}
					try {
						out.write(buffer, 0, read);
						// Flushes on a short read or when no more input is waiting, so slow
						// responses reach the client promptly without flushing every full buffer.
						if (read != BUFFER_SIZE || inBody.available() == 0) {
							out.flush();
						}
					} catch (IOException e) {
						// If nothing was read from the server, throw the exception.
						if (countingInput.getCount() == 0) {
							throw e;
						}
						// Otherwise mark connection to close.
						brokenPipe = true;
						break;
					}
					read = inBody.read(buffer, 0, BUFFER_SIZE);
				}
				if (!brokenPipe) {
					// Exhaust the encoded input if no IO error occured.
					read = inBodyEncoded.read(buffer, 0, BUFFER_SIZE);
					while (read != -1) {
						read = inBodyEncoded.read(buffer, 0, BUFFER_SIZE);
					}
				}
				if (!quiet) {
					event.setReceivingBuffer(null);  // make sure we don't hog memory
					event.setReceivingBufferLength(0);
					event.setResponseSize(countingInput.getCount());
				}
			} else if (!quiet) {
				event.setReceivingBuffer(null);  // make sure we don't hog memory
				event.setReceivingBufferLength(0);
				event.setResponseSize(0L);  // do this so we have a valid size to write
			}
			if (!quiet) {
				event.setEndTime(new Date());
				listener.receivedResponse(event);
			}
		} else {
			clientResponse.write(sink);
			sink.flush();
			// write out the buffered body
			try {
				out.write(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
			} catch (IOException e) {
				// If nothing was read from the server, throw the exception.
				if (countingInput.getCount() == 0) {
					throw e;
				}
				// Otherwise mark connection to close.
				brokenPipe = true;
			}
		}
		try {
			// Close is required even when unbuffered, because it emits the terminating zero-length
			// chunk.
			out.close();  // this will make the chunked writer send the last chunk
		} catch (IOException e) {
			// If it's closed, keep it closed.
			closeConnection = true;
		}
		if (brokenPipe) {
			// Client is no longer connected. Close this connection.
			closeConnection = true;
			// The error was the client's fault - let the event know about it.
			event.setException(new ProxyException("Client closed connection before receiving entire response"));
			listener.transactionException(event);
		}
		if (!quiet) {
			listener.transactionComplete(event);
		}
		return closeConnection;
	}

	/**
	 * Does not return body with an explicit code of 304, 204, 205, any status code 1xx,
	 * or for a HEAD request.
	 *
	 * @param resp The response header
	 * @return Whether the response has no body
	 */
	private boolean hasNoBody(HttpFields resp) {
		// Integer division sends any 1xx status (100–199) to the no-body case.
		boolean noMessageBody = (resp.getResponseStatus() == 304) || (resp.getResponseStatus() == 204) || (resp.getResponseStatus() == 205) || (resp.getResponseStatus() / 100 == 1) || "HEAD".equalsIgnoreCase(event.getMethod());
		return noMessageBody;
	}

	
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
