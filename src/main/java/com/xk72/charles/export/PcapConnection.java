/*
 * Rebuilds one captured TCP connection's two byte streams and replays them as HTTP. Segments are
 * gathered through addClientEntry and addServerEntry. importSession then lays each side's payloads
 * into a buffer indexed by sequence number and feeds both buffers to the proxy's HTTP handler,
 * with all output discarded. Each parsed transaction is recorded into a session, timed by segment
 * timestamps found from stream offsets, so all segments must be added before importSession runs.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactionRecorder;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.handler.ProxyHandlerContext;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpHandlerContext;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.ProxyHttpHandler;
import com.xk72.proxy.http.RequestLine;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.ByteSink;
import com.xk72.proxy.io.CountingInputStream;
import com.xk72.proxy.io.NullOutputStream;
import com.xk72.proxy.RemoteConnection;
import com.xk72.util.Protocols;

import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JTabbedPane;

/**
 * One TCP connection taken from a pcap capture: its endpoints and the
 * segments sent by the client and by the server.
 */
public class PcapConnection {
	private ConnectionEndpoints endpoints;
	/**
	 * Kept in the order added; findEntryAt returns the first match in this order.
	 */
	private List<TcpSegment> clientEntries;
	private List<TcpSegment> serverEntries;
	
	public PcapConnection(ConnectionEndpoints endpoints) {
		clientEntries = new ArrayList<TcpSegment>();
		serverEntries = new ArrayList<TcpSegment>();
		this.endpoints = endpoints;
	}
	
	/**
	 * Returns the first segment whose payload ends past offset, an absolute sequence number; null
	 * when offset lies beyond every payload.
	 */
	private static TcpSegment findEntryAt(List<TcpSegment> entries, int offset) {
		for (TcpSegment entry : entries) {
			if (entry.payload != null && (entry.sequenceNumber + entry.payload.length) > offset)
				return entry;
		}
		return null;
	}
	
	/**
	 * Null when no segment covers the offset, in which case the event receives a null time.
	 */
	private static Date findTimeAt(List<TcpSegment> entries, int offset) {
		TcpSegment entry = findEntryAt(entries, offset);
		if (entry == null)
			return null;
		
		return new Date(entry.timestamp);
	}
	
	/**
	 * Replays the client and server streams of this connection through the
	 * HTTP handler, recording each transaction into the given session.
	 *  
	 * @param session
	 * @return false if the start segment or the payload of either side is missing, true otherwise
	 */
	public final boolean importSession(Session session) {
		boolean foundStartSequence = false;
		boolean foundRemoteStartSequence = false;
		Integer startSequence = null;
		Integer remoteStartSequence = null;
		
		Integer endSequence = null;
		Integer remoteEndSequence = null;
		
		// A later SYN overrides an earlier one; endSequence becomes the highest sequence reached
		// by any payload, e.g. seq 1201 with 200 bytes gives 1401.
		for (TcpSegment clientEntry : clientEntries) {
			if (clientEntry.syn) {
				foundStartSequence = true;
				startSequence = clientEntry.sequenceNumber;
			}
			
			if (clientEntry.payload == null)
				continue;
			
			if (endSequence == null || ((clientEntry.sequenceNumber + clientEntry.payload.length) > endSequence)) {
				endSequence = clientEntry.sequenceNumber + clientEntry.payload.length;
			}
		}
		
		for (TcpSegment serverEntry : serverEntries) {
			if (serverEntry.syn) {
				foundRemoteStartSequence = true;
				remoteStartSequence = serverEntry.sequenceNumber;
			}
			
			if (serverEntry.payload == null)
				continue;
			
			if (remoteEndSequence == null || ((serverEntry.sequenceNumber + serverEntry.payload.length) > remoteEndSequence)) {
				remoteEndSequence = serverEntry.sequenceNumber + serverEntry.payload.length;
			}
		}
		
		// Offsets cannot be computed without a SYN on each side, and with no payload on either
		// side there is nothing to replay.
		if (!foundStartSequence || !foundRemoteStartSequence 
				|| endSequence == null || remoteEndSequence == null)
			return false;
		
		// The SYN itself uses one sequence number, so the buffer is one byte longer than the
		// payload span; clientLength records the bytes actually filled.
		byte[] clientBuffer = new byte[endSequence - startSequence];
		byte[] serverBuffer = new byte[remoteEndSequence - remoteStartSequence];
		int clientLength = 0;
		int serverLength = 0;
		
		/**
		 * Copy each side's payloads into one buffer, so that the HTTP handler
		 * can read them as if they came from a socket.
		 */
		for (TcpSegment clientEntry : clientEntries) {
			if (clientEntry.payload != null && clientEntry.payload.length > 0) {
				/**
				 * Offset from the start segment's sequence number, minus one
				 */
				int offset = clientEntry.sequenceNumber - startSequence - 1;
				// With the SYN at 1000, a segment at 1001 lands at index 0 and one at 1201 at
				// index 200; a repeated segment overwrites the same bytes.
				System.arraycopy(clientEntry.payload, 0, clientBuffer, offset, clientEntry.payload.length);
				// The stream built below stops at clientLength, so the spare trailing byte is
				// never read.
				clientLength = Math.max(clientLength, offset + clientEntry.payload.length);
			}
		}
		
		for (TcpSegment serverEntry : serverEntries) {
			if (serverEntry.payload != null && serverEntry.payload.length > 0) {
				/**
				 * Offset from the start segment's sequence number, minus one
				 */
				int offset = serverEntry.sequenceNumber - remoteStartSequence - 1;
				System.arraycopy(serverEntry.payload, 0, serverBuffer, offset, serverEntry.payload.length);
				serverLength = Math.max(serverLength, offset + serverEntry.payload.length);
			}
		}
		
		// The recorder receives each transaction event from the context and adds it to the
		// session.
		ProxyHandlerContext context = new HttpHandlerContext();
		context.addListener(new SessionTransactionRecorder(session));

		// Counting the bytes consumed lets the loop turn stream positions back into sequence
		// numbers for the timing lookups.
		CountingInputStream clientBaseStream = new CountingInputStream(new ByteArrayInputStream(clientBuffer, 0, clientLength));
		CountingInputStream serverBaseStream = new CountingInputStream(new ByteArrayInputStream(serverBuffer, 0, serverLength));
		ByteLineStream clientIn = new ByteLineStream(clientBaseStream);
		ByteLineStream serverIn = new ByteLineStream(serverBaseStream);
		
		int numTransactions = 0;
		while (true) {
			/**
			 * One event per request read from the client stream
			 */
			ProxyEvent event = new ProxyEvent(context);
			try {
				// Taken before the header is read, so the count still points at the first byte of
				// this request.
				Date requestStartTime = findTimeAt(clientEntries, startSequence + (int) clientBaseStream.getCount());
				event.setClientAddress(endpoints.clientAddress);
				event.setClientPort(endpoints.clientPort);
				
				/**
				 * Every transaction after the first is marked as kept alive
				 */
				event.setKeptAlive(numTransactions > 0);
				
				HttpFields httpFields = new HttpFields();
				try {
					// An EOFException here is the normal end of the client stream;
					// transactionStarted is never called for this unused event.
					httpFields.read(clientIn);
				} catch (EOFException e) {
					// end of the client stream
					break;
				}
				
				context.transactionStarted(event);
	
				event.setRequestHeader(httpFields);
				
				RequestLine requestLine = httpFields.parseRequestFirstLine();
				event.setMethod(requestLine.getMethod());
				
				event.setProtocolVersion(requestLine.getProtocolVersion());
				
				/**
				 * Default to plain http; an absolute request URI overrides it below
				 */
				event.setProtocol("http");
				try {
					event.setDefaultPort(Protocols.defaultPort(event.getProtocol()));
				} catch (HttpUtils.UnsupportedProtocolException e) {
					// leave the default port unset
				}
				
				String file = requestLine.getUri();
				boolean isSelfContained;
				try {
					URL url = new URL(file);
					isSelfContained = true;
					event.setProtocol(url.getProtocol());
					
					event.setHost(url.getHost());
					event.setPort(url.getPort());
					event.setPath(url.getPath());
					event.setQuery(url.getQuery());
				} catch (MalformedURLException e) {
					isSelfContained = false;
				}
				
				if (!isSelfContained) {
					/**
					 * The request line has no host, so take it from the Host: header.
					 */
					event.setFile(file);
					
					String hostHeader = httpFields.get("Host");
					String hostname;
					if (hostHeader != null) {
						// For host:8080 this gives host and 8080; host:abc gives port -1, the same
						// value used when no port is given.
						int portSepIndex = hostHeader.indexOf(':');
						if (portSepIndex != -1) {
							hostname = hostHeader.substring(0, portSepIndex);
							int port;
							try {
								port = Integer.parseInt(hostHeader.substring(portSepIndex + 1));
							} catch (NumberFormatException e) {
								port = -1;
							}
							
							event.setHost(hostname);
							event.setPort(port);
						}
						else {
							hostname = hostHeader;
							event.setHost(hostname);
							event.setPort(-1);
						}
					}
					else {
						/**
						 * No Host: header, so fall back to the remote endpoint
						 */
						event.setHost(endpoints.remoteAddress.toString());
						event.setPort(endpoints.remotePort);
					}
				}

				// By this point the host, port and request header are set on the event.
				context.receivedRequestAddress(event);
				context.receivedRequestURL(event);
				context.receivedRequestHeader(event);

				event.setRemoteAddress(endpoints.remoteAddress);
				event.setRemotePort(endpoints.remotePort);
				
				// Whatever the handler would write to the client or the server is discarded; only
				// the two input streams matter for the replay.
				ByteSink devNull = new ByteSink(new NullOutputStream());
				RemoteConnection remoteConnection = new RemoteConnection(null, serverIn, devNull);
				ProxyHttpHandler requestHandler = new ProxyHttpHandler(context, event, clientIn, new ByteSink(new NullOutputStream()), remoteConnection, false, true);
				// Reading the request body advances the client count, so the next lookup finds the
				// segment holding the last request byte.
				requestHandler.sendRequestBody(httpFields, false);
				Date clientFinishedReceivedTime = findTimeAt(clientEntries, startSequence + (int) clientBaseStream.getCount() - 1);
				Date responseFirstByteTime = findTimeAt(serverEntries, remoteStartSequence + (int) serverBaseStream.getCount());
				
				// Reads the response header and body from serverIn; a true result ends the loop
				// after this transaction is recorded.
				boolean shouldClose = requestHandler.sendResponse(httpFields, requestHandler.readResponseHeader(false), false, false);
				Date responseLastByteTime = findTimeAt(serverEntries, remoteStartSequence + (int) serverBaseStream.getCount() - 1);
				
				event.setStartTime(requestStartTime);
				event.setRequestBeginTime(requestStartTime);
				event.setRequestCompleteTime(clientFinishedReceivedTime);
				event.setResponseBeginTime(responseFirstByteTime);
				event.setEndTime(responseLastByteTime);

				context.transactionComplete(event);

				if (shouldClose)
					break;
			} 
			catch (IOException e) {
				// A read or protocol failure marks this transaction as failed and stops the
				// replay, yet the method still returns true.
				PcapSessionImporter.logger.log(Level.WARNING, e.toString(), e);
				event.setException(e);
				context.transactionException(event);
				break;
			} 
			catch (ProxyException e) {
				PcapSessionImporter.logger.log(Level.WARNING, e.toString(), e);
				event.setException(e);
				context.transactionException(event);
				break;
			}
			
			// Counted only after a transaction completes, so every later request is flagged as
			// kept alive.
			numTransactions++;
		}
		
		// Also reached when no request at all could be read.
		return true;
	}
	
	public final void addClientEntry(TcpSegment entry) {
		clientEntries.add(entry);
	}
	
	public final void addServerEntry(TcpSegment entry) {
		serverEntries.add(entry);
	}

	private ConnectionEndpoints getEndpoints() {
		return endpoints;
	}

	/**
	 * Leaves endpoints and both segment lists null.
	 */
	public PcapConnection() {
	}

    /**
     * Sets the JGoodies and Quaqua client properties of a tabbed pane
     */
    public static void styleTabbedPane(JTabbedPane tp) {
        // Turns off the content border under JGoodies, and for Quaqua sets a visual margin and
        // stops painting the content border.
        tp.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);
        tp.putClientProperty("Quaqua.Component.visualMargin", new Insets(-2, -2, 6, -2));
        tp.putClientProperty("Quaqua.TabbedPane.contentBorderPainted", Boolean.FALSE);
    }
}
