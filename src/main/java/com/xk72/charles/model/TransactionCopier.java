/*
 * Static helpers that move captured HTTP state between a live ProxyEvent and its Transaction model
 * object. copyFromEvent does the full field copy, appends queued notes, applies queued properties
 * and fires a model change; the onX and copyFromEventOnX entry points call it at different stages
 * of the exchange. Body bytes stream into per-transaction TransactionBody buffers, with copies
 * limited to one per second while data arrives, and are flushed into the transaction body when the
 * data is complete or the transaction is terminated. copyToEvent writes a subset of fields the
 * other way.
 */
package com.xk72.charles.model;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.Iterator;
import java.util.List;

public class TransactionCopier {

	/**
	 * Event attribute key, com.xk72.charles.model.TransactionCopier.TRANSACTION_PROPERTIES, under
	 * which NameValuePair lists wait to be copied into transaction properties.
	 */
	public static final String TRANSACTION_PROPERTIES = TransactionCopier.class.getName() + ".TRANSACTION_PROPERTIES";

	/**
	 * Overwrites the transaction's fields from the event on each call, so it can run repeatedly as
	 * the exchange progresses and the latest event values win.
	 */
	public static void copyFromEvent(Transaction transaction, ProxyEvent proxyEvent) {
		transaction.setMethod(proxyEvent.getMethod());
		transaction.setProtocol(proxyEvent.getProtocol());
		transaction.setHost(proxyEvent.getHost());
		transaction.setPort(proxyEvent.getPort());
		// Both the port as given and the port with the protocol default filled in are stored.
		transaction.setActualPort(proxyEvent.getPortOrDefault());
		transaction.setFile(proxyEvent.getFile());
		transaction.setProtocolVersion(proxyEvent.getProtocolVersion());
		transaction.setStartTime(proxyEvent.getStartTime());
		transaction.setEndTime(proxyEvent.getEndTime());
		transaction.setDnsDuration(proxyEvent.getDnsDuration());
		transaction.setConnectDuration(proxyEvent.getConnectDuration());
		transaction.setSslDuration(proxyEvent.getSslDuration());
		transaction.setRequestBeginTime(proxyEvent.getRequestBeginTime());
		transaction.setRequestCompleteTime(proxyEvent.getRequestCompleteTime());
		transaction.setResponseBeginTime(proxyEvent.getResponseBeginTime());
		transaction.setKeptAlive(proxyEvent.isKeptAlive());
		transaction.setTunnel(proxyEvent.isTunnel());
		transaction.setWebSocket(proxyEvent.isWebSocket());
		// Cloned, with null passed through, so the transaction holds its own header object apart
		// from the one the event may keep changing.
		transaction.setRequestHeader(proxyEvent.getRequestHeader() != null ? (Fields) proxyEvent.getRequestHeader().clone() : null);
		transaction.setRequestSize(proxyEvent.getRequestSize());
		transaction.setRequestHeaderSize(proxyEvent.getRequestHeaderSize());
		transaction.setResponseHeader(proxyEvent.getResponseHeader() != null ? (Fields) proxyEvent.getResponseHeader().clone() : null);
		transaction.setResponseSize(proxyEvent.getResponseSize());
		transaction.setResponseHeaderSize(proxyEvent.getResponseHeaderSize());
		transaction.setException(proxyEvent.getException());
		transaction.setStatus(proxyEvent.getStatus());
		transaction.setResponseBodyDecoded(proxyEvent.isResponseBodyDecoded());
		transaction.setRequestBodyDecoded(proxyEvent.isRequestBodyDecoded());
		transaction.setRemoteAddress(proxyEvent.getRemoteAddress());
        transaction.setClientAddress(proxyEvent.getClientAddress());
        transaction.setClientPort(proxyEvent.getClientPort());
        transaction.setClientLocalPort(proxyEvent.getClientLocalPort());
        transaction.setRemoteLocalPort(proxyEvent.getRemoteLocalPort());

		// Queued notes are joined with newlines: a list of A and B gives A\nB, and existing notes
		// old become old\nA\nB.
		List notes = proxyEvent.getListAttribute("com.xk72.charles.NOTES");
		if (notes != null) {
			StringBuffer sb = new StringBuffer();
			for (Iterator i = notes.iterator(); i.hasNext(); ) {
				sb.append((String) i.next());
				if (i.hasNext()) {
					sb.append('\n');
				}
			}
			String existingNotes = transaction.getNotes();
			transaction.setNotes(existingNotes == null ? sb.toString() : (existingNotes + "\n" + sb));
			// The attribute is removed after copying so a later call in the same exchange does not
			// append the same notes again.
			proxyEvent.removeAttribute("com.xk72.charles.NOTES");
		}

		// Properties are applied before the change event below, so listeners see them.
		copyProperties(transaction, proxyEvent);

		// Fired once per call, after all fields, notes and properties have been set.
		transaction.fireModelListenerModelChanged(new ModelEvent(transaction));
	}

	public static void copyToEvent(Transaction transaction, ProxyEvent proxyEvent) {
		proxyEvent.setMethod(transaction.getMethod());
		proxyEvent.setProtocol(transaction.getProtocol());
		proxyEvent.setHost(transaction.getHost());
		proxyEvent.setPort(transaction.getPort());
		proxyEvent.setFile(transaction.getFile());
		proxyEvent.setProtocolVersion(transaction.getProtocolVersion());
		proxyEvent.setStartTime(transaction.getStartTime());
		proxyEvent.setEndTime(transaction.getEndTime());
		proxyEvent.setDnsDuration(transaction.getDnsDuration());
		proxyEvent.setConnectDuration(transaction.getConnectDuration());
		proxyEvent.setSslDuration(transaction.getSslDuration());
		proxyEvent.setRequestBeginTime(transaction.getRequestBeginTime());
		proxyEvent.setRequestCompleteTime(transaction.getRequestCompleteTime());
		proxyEvent.setResponseBeginTime(transaction.getResponseBeginTime());
		// The three boolean flags are written only when the transaction holds a non-null value, so
		// a null leaves the event's current setting.
		if (transaction.getKeptAlive() != null) {
			proxyEvent.setKeptAlive(transaction.getKeptAlive());
		}
		if (transaction.getTunnel() != null) {
			proxyEvent.setTunnel(transaction.getTunnel());
		}
		if (transaction.getWebSocket() != null) {
			proxyEvent.setWebSocket(transaction.getWebSocket());
		}
		// Cloned so the event gets its own header object instead of sharing the transaction's.
		proxyEvent.setRequestHeader(transaction.getRequestHeader() != null ? (Fields) transaction.getRequestHeader().clone() : null);
		proxyEvent.setRequestSize(transaction.getRequestSize());
		proxyEvent.setRequestHeaderSize(transaction.getRequestHeaderSize());
		proxyEvent.setResponseHeader(transaction.getResponseHeader() != null ? (Fields) transaction.getResponseHeader().clone() : null);
		proxyEvent.setResponseSize(transaction.getResponseSize());
		proxyEvent.setResponseHeaderSize(transaction.getResponseHeaderSize());
		proxyEvent.setException(transaction.getException());
		proxyEvent.setStatus(transaction.getStatus());
		proxyEvent.setResponseBodyDecoded(transaction.isResponseBodyDecoded());
		proxyEvent.setRequestBodyDecoded(transaction.isRequestBodyDecoded());
		proxyEvent.setRemoteAddress(transaction.getRemoteAddress());
        proxyEvent.setClientAddress(transaction.getClientAddress());
	}

	private static void copyProperties(Transaction transaction, ProxyEvent proxyEvent) {
		// Each entry must be a NameValuePair or the cast throws ClassCastException; entries are
		// put in list order, so for a repeated name the later entry is put last.
		List properties = proxyEvent.getListAttribute(TRANSACTION_PROPERTIES);
		if (properties != null) {
			for (Iterator i = properties.iterator(); i.hasNext();) {
				NameValuePair nameValuePair = (NameValuePair) i.next();
				transaction.putProperty(nameValuePair.getName(), nameValuePair.getValue());
			}
			// Removed so the same properties are not put again on the next copy.
			proxyEvent.removeAttribute(TRANSACTION_PROPERTIES);
		}
	}

	/**
	 * Each stage-specific entry point below delegates to the full copy, so every stage refreshes
	 * all fields.
	 */
	public static void copyFromEventOnClose(Transaction transaction, ProxyEvent proxyEvent) {
		copyFromEvent(transaction, proxyEvent);
	}

	private static void copyFromEventPrivate(Transaction transaction, ProxyEvent proxyEvent) {
		copyFromEvent(transaction, proxyEvent);
	}

	public static void copyFromEventOnResponse(Transaction transaction, ProxyEvent proxyEvent) {
		copyFromEvent(transaction, proxyEvent);
	}

	public static void copyFromEventOnTimings(Transaction transaction, ProxyEvent proxyEvent) {
		copyFromEvent(transaction, proxyEvent);
	}

	public static void copyFromEventOnBody(Transaction transaction, ProxyEvent proxyEvent) {
		copyFromEvent(transaction, proxyEvent);
	}

	public static void copyFromEventOnError(Transaction transaction, ProxyEvent proxyEvent) {
		copyFromEvent(transaction, proxyEvent);
	}

	/**
	 * Appends len bytes of a request chunk to the transaction's request buffer, creating the
	 * buffer on the first chunk.
	 */
	public static void onRequestBody(Transaction transaction, ProxyEvent proxyEvent, byte[] data, int len) {
		TransactionBody transactionBody = transaction.requestBodyBuffer;
		if (transactionBody == null) {
			// First time through
			transactionBody = transaction.requestBodyBuffer = new TransactionBody();
		}
		transactionBody.write(data, len);

		// Copy from the event at most once a second
		if (System.currentTimeMillis() - transaction.lastFlushTime > 1000) {
			copyFromEvent(transaction, proxyEvent);
			// Taken after the copy, so the next interval is measured from when this copy finished.
			transaction.lastFlushTime = System.currentTimeMillis();
		}
	}

	/**
	 * Handles a complete request body: a receiving buffer on the event replaces any streamed
	 * buffer with a fresh one built from it, then the buffer is flushed into the request body and
	 * all fields are copied.
	 */
	public static void onRequestData(Transaction transaction, ProxyEvent proxyEvent) {
		if (proxyEvent.getReceivingBuffer() != null) {
			TransactionBody transactionBody = new TransactionBody();
			transactionBody.write(proxyEvent.getReceivingBuffer(), proxyEvent.getReceivingBufferLength());
			transaction.requestBodyBuffer = transactionBody;
		}

		// Make sure content to date has been flushed
		flushRequestBody(transaction);

		copyFromEvent(transaction, proxyEvent);
	}

	/**
	 * Same as onRequestBody, but for response bytes.
	 */
	public static void onResponseBody(Transaction transaction, ProxyEvent proxyEvent, byte data[], int len) {
		TransactionBody transactionBody = transaction.responseBodyBuffer;
		if (transactionBody == null) {
			// First time through
			transactionBody = transaction.responseBodyBuffer = new TransactionBody();
		}
		transactionBody.write(data, len);

		// Copy from the event at most once a second
		if (System.currentTimeMillis() - transaction.lastFlushTime > 1000) {
			copyFromEvent(transaction, proxyEvent);
			transaction.lastFlushTime = System.currentTimeMillis();
		}
	}

	/**
	 * Response counterpart of onRequestData: a receiving buffer replaces the streamed one, then
	 * the body is flushed and all fields are copied.
	 */
	public static void onResponseData(Transaction transaction, ProxyEvent proxyEvent) {
		if (proxyEvent.getReceivingBuffer() != null) {
			TransactionBody b = new TransactionBody();
			b.write(proxyEvent.getReceivingBuffer(), proxyEvent.getReceivingBufferLength());
			transaction.responseBodyBuffer = b;
		}

		// Make sure content to date has been flushed
		flushResponseBody(transaction);

		copyFromEvent(transaction, proxyEvent);
	}

	public static void onWebSocketEstablished() {
	}

	/**
	 * Request and response messages go into the same transaction list, in call order.
	 */
	public static void onRequestWebSocketMessage(Transaction transaction, WebSocketMessage webSocketMessage) {
		transaction.addWebSocketMessage(webSocketMessage);
	}

	public static void onResponseWebSocketMessage(Transaction transaction, WebSocketMessage webSocketMessage) {
		transaction.addWebSocketMessage(webSocketMessage);
	}

	public static void addClientParseAbortNote(Transaction transaction, ProxyEvent proxyEvent) {
		// The note is queued on the event and copied at once, which also clears the notes
		// attribute, so it shows in the transaction's notes straight away.
		proxyEvent.addToListAttribute("com.xk72.charles.NOTES", "Parsing of client WebSocket messages aborted due to invalid protocol or oversized content");
		copyFromEvent(transaction, proxyEvent);
	}

	public static void addServerParseAbortNote(Transaction transaction, ProxyEvent proxyEvent) {
		proxyEvent.addToListAttribute("com.xk72.charles.NOTES", "Parsing of server WebSocket messages aborted due to invalid protocol or oversized content");
		copyFromEvent(transaction, proxyEvent);
	}

	/**
	 * Flushes both bodies before copying so content received up to termination is kept; the note
	 * is added only when the event has a channel that reports it was interrupted, and the
	 * transaction's channel is cleared last.
	 */
	public static void onManualTermination(Transaction transaction, ProxyEvent proxyEvent) {
		flushRequestBody(transaction);
		flushResponseBody(transaction);
		if (proxyEvent.getInterruptableChannel() != null) {
			if (proxyEvent.getInterruptableChannel().isInterrupted()) {
				proxyEvent.addToListAttribute("com.xk72.charles.NOTES", "Transaction was manually terminated");
			}
		}
		copyFromEvent(transaction, proxyEvent);
		transaction.clearChannel();
	}

	private static void flushRequestBody(Transaction transaction) {
		TransactionBody transactionBody = transaction.requestBodyBuffer;
		if (transactionBody != null) {
			// flushToBuffer runs every time, but the bytes are set on the transaction only when
			// the body is held in memory; otherwise its request body is left as it was.
			transactionBody.flushToBuffer();
			if (transactionBody.isInMemory()) {
				transaction.setRequestBody(transactionBody.getBytes());
			}
		}
	}

	private static void flushResponseBody(Transaction transaction) {
		TransactionBody transactionBody = transaction.responseBodyBuffer;
		if (transactionBody != null) {
			// Same rule as the request side: the response body is set only from an in-memory
			// buffer.
			transactionBody.flushToBuffer();
			if (transactionBody.isInMemory()) {
				transaction.setResponseBody(transactionBody.getBytes());
			}
		}
	}

}
