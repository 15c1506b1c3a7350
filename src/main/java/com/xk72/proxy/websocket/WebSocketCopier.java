/*
 * Watches one direction of a WebSocket stream while StreamCopier relays it: onData feeds each
 * chunk through a state machine that gathers a frame header, then routes the unmasked payload into
 * a control buffer or the current data message buffer. The header and payload counters persist
 * between calls, so frames may straddle chunks. A finished control frame or final data fragment is
 * reported to the context; once aborted, parsing stops.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.handler.ProxyHandlerContext;
import com.xk72.proxy.io.StreamCopier;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Relays one direction of a WebSocket connection unchanged while reading the frames that pass, so
 * each complete message can be reported. Frames it cannot follow (extensions, protocol errors,
 * messages over 16 MB) end the reading, not the relay.
 */
abstract class WebSocketCopier extends StreamCopier {

	private static final int MAX_MESSAGE_SIZE = 16 * 1024 * 1024;

	private final ProxyHandlerContext context;
	private final ProxyEvent event;
	private final WebSocketMessage.Source source;

	/**
	 * Fits the longest header: 2 fixed bytes, 8 extended length bytes and a 4-byte mask key.
	 */
	private final byte[] header = new byte[14];
	private int headerRead;
	private boolean inPayload;
	private long payloadRemaining;
	private int opcode;
	private boolean fin;
	private boolean masked;
	private int maskOffset;
	/**
	 * Control frames may arrive between fragments of a data message, so they get their own buffer
	 * and leave message untouched.
	 */
	private ByteArrayOutputStream control;
	private Date controlStart;
	/**
	 * Set by a data frame with a nonzero opcode and kept until its FIN fragment ends.
	 */
	private ByteArrayOutputStream message;
	private WebSocketMessage.Type messageType;
	private Date messageStart;
	/**
	 * Once set it stays set: bytes are still relayed and counted, but no more messages are
	 * reported.
	 */
	private boolean aborted;

	WebSocketCopier(InputStream input, OutputStream output, ProxyHandlerContext context, ProxyEvent event, WebSocketMessage.Source source) {
		super(input, output);
		this.context = context;
		this.event = event;
		this.source = source;
	}

	/**
	 * The client's frames count as the request, the server's as the response.
	 */
	private void countBytes(int bytesCopied) {
		if (source == WebSocketMessage.Source.CLIENT) {
			event.setRequestSize(bytesCopied);
		} else {
			event.setResponseSize(bytesCopied);
		}
	}

	private void messageReceived(WebSocketMessage message) {
		if (source == WebSocketMessage.Source.CLIENT) {
			context.receivingRequestWebSocketMessage(event, message);
		} else {
			context.receivingResponseWebSocketMessage(event, message);
		}
	}

	private void parsingAborted() {
		if (source == WebSocketMessage.Source.CLIENT) {
			context.requestWebSocketMessageParsingAborted(event);
		} else {
			context.responseWebSocketMessageParsingAborted(event);
		}
	}

	@Override
	protected final void onData(byte[] b, int len, int bytesCopied) {
		countBytes(bytesCopied);
		int i = 0;
		while (i < len && !aborted) {
			if (!inPayload) {
				header[headerRead++] = b[i++];
				// The target length grows as bytes arrive, e.g. a masked header with len7 126
				// needs 2 + 2 + 4 = 8 bytes.
				if (headerRead == headerLength()) {
					startFrame();
				}
			} else {
				// The minimum is at most len - i, so it fits an int.
				int n = (int) Math.min(len - i, payloadRemaining);
				ByteArrayOutputStream target = control != null ? control : message;
				for (int j = i; j < i + n; j++) {
					// The mask key is always the last 4 header bytes; maskOffset cycles through
					// them across chunks.
					target.write(masked ? b[j] ^ header[headerRead - 4 + (maskOffset++ & 3)] : b[j]);
				}
				i += n;
				payloadRemaining -= n;
				if (payloadRemaining == 0) {
					endFrame();
				}
			}
		}
	}

	private int headerLength() {
		if (headerRead < 2) {
			return 2;
		}
		int len7 = header[1] & 0x7f;
		return 2 + (len7 == 126 ? 2 : len7 == 127 ? 8 : 0) + ((header[1] & 0x80) != 0 ? 4 : 0);
	}

	private void startFrame() {
		fin = (header[0] & 0x80) != 0;
		opcode = header[0] & 0x0f;
		masked = (header[1] & 0x80) != 0;
		maskOffset = 0;
		int len7 = header[1] & 0x7f;
		payloadRemaining = len7;
		if (len7 == 126) {
			payloadRemaining = ((header[2] & 0xff) << 8) | (header[3] & 0xff);
		} else if (len7 == 127) {
			// A 64-bit length with its top bit set turns negative here and is rejected below.
			payloadRemaining = 0;
			for (int k = 2; k < 10; k++) {
				payloadRemaining = (payloadRemaining << 8) | (header[k] & 0xff);
			}
		}

		boolean controlFrame = (opcode & 8) != 0;
		WebSocketMessage.Type type = WebSocketMessage.Type.forOpcode(opcode);
		// Fragments already buffered count only for a continuation; a control frame is measured
		// alone.
		long size = payloadRemaining + (message != null && !controlFrame ? message.size() : 0);
		// Aborts on reserved bits, unknown opcodes, fragmented or over-125-byte control frames, a
		// continuation with no open message or a new message while one is open, a negative length,
		// or a total over the limit.
		if ((header[0] & 0x70) != 0 || (opcode != 0 && type == null) || (controlFrame && (!fin || payloadRemaining > 125))
				|| (opcode == 0) == (message == null) && !controlFrame || payloadRemaining < 0 || size > MAX_MESSAGE_SIZE) {
			aborted = true;
			control = null;
			message = null;
			parsingAborted();
			return;
		}

		if (controlFrame) {
			// The length is at most 125 here, so the cast holds.
			control = new ByteArrayOutputStream((int) payloadRemaining);
			controlStart = new Date();
		} else if (opcode != 0) {
			message = new ByteArrayOutputStream();
			messageType = type;
			messageStart = new Date();
		}
		inPayload = true;
		// An empty payload never reaches the payload branch of onData, so the frame ends at once.
		if (payloadRemaining == 0) {
			endFrame();
		}
	}

	private void endFrame() {
		inPayload = false;
		headerRead = 0;
		// A non-final data fragment reports nothing and keeps message open for the next
		// continuation.
		if (control != null) {
			messageReceived(new WebSocketMessage(source, WebSocketMessage.Type.forOpcode(opcode), controlStart, control.toByteArray()));
			control = null;
		} else if (fin) {
			messageReceived(new WebSocketMessage(source, messageType, messageStart, message.toByteArray()));
			message = null;
		}
	}
}
