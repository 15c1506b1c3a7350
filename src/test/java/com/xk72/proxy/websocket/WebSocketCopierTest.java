/*
 * Feeds WebSocket frames to a WebSocketClientToServerCopier from a stream that hands out at most
 * three bytes per read. It collects the bytes the copier writes and the messages its listener
 * reports. The tests check that the output matches the input, that fragments join around control
 * frames, and that frames the copier cannot follow stop message parsing while copying goes on.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.forwarding.ForwardingConnector;
import com.xk72.proxy.io.ByteLineStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Frames reach the copier a few bytes at a time; it relays them unchanged and reports messages.
 */
class WebSocketCopierTest {

	private final List<WebSocketMessage> messages = new ArrayList<WebSocketMessage>();
	/**
	 * Counts parsing-aborted reports; JUnit builds a new instance for each test, so the count
	 * starts at zero in each.
	 */
	private int aborted;

	private byte[] copy(byte[] frames) throws InterruptedException {
		ForwardingConnector context = new ForwardingConnector();
		context.addListener(new ProxyAdapter() {
			public void receivingRequestWebSocketMessage(ProxyEvent e, WebSocketMessage m) {
				messages.add(m);
			}

			public void requestWebSocketMessageParsingAborted(ProxyEvent e) {
				aborted++;
			}
		});
		ProxyEvent event = new ProxyEvent(context);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WebSocketCopier copier = new WebSocketClientToServerCopier(new ByteLineStream(new FilterInputStream(new ByteArrayInputStream(frames)) {
			public int read(byte[] b, int off, int len) throws IOException {
				// Limiting each bulk read to three bytes splits frame headers and payloads across
				// reads.
				return super.read(b, off, Math.min(len, 3));
			}
		}), out, context, event);
		// The copier runs on its own. The test waits on its monitor, waking at least every 100 ms,
		// until it is no longer active.
		copier.start();
		synchronized (copier) {
			while (copier.isActive()) {
				copier.wait(100);
			}
		}
		// Every input byte counts toward the request size, including those copied after parsing
		// aborts.
		assertEquals(frames.length, event.getRequestSize());
		return out.toByteArray();
	}

	@Test
	void joinsFragmentsAroundControlFrames() throws Exception {
		byte[] frames = {
				0x01, (byte) 0x82, 1, 2, 3, 4, 'h' ^ 1, 'e' ^ 2,  // masked text start "he"
				(byte) 0x89, 0x01, 'p',                          // ping between the fragments
				(byte) 0x80, 0x03, 'l', 'l', 'o',                 // final continuation "llo"
				(byte) 0x82, 0x7e, 0x00, 0x02, (byte) 0xff, 0x00  // binary with a 16-bit length
		};
		assertArrayEquals(frames, copy(frames));
		// The ping comes first because the text message is complete only after its final
		// continuation.
		assertEquals(3, messages.size());
		assertEquals(WebSocketMessage.Type.PING, messages.get(0).getType());
		assertEquals("hello", messages.get(1).getStringContent());
		assertEquals(WebSocketMessage.Source.CLIENT, messages.get(1).getSource());
		// Binary content is shown as hex bytes separated by spaces.
		assertEquals("ff 00", messages.get(2).getStringContent());
		assertEquals(0, aborted);
	}

	@Test
	void stopsReadingAtFramesItCannotFollow() throws Exception {
		byte[] frames = {
				(byte) 0xc1, 0x01, 'x',      // RSV1 set: compressed by an extension
				(byte) 0x81, 0x01, 'y'
		};
		assertArrayEquals(frames, copy(frames));
		// One abort covers the rest of the stream: the plain frame y after it is copied but not
		// reported.
		assertEquals(1, aborted);
		assertTrue(messages.isEmpty());
		copy(new byte[] {0x00, 0x01, 'z'}); // continuation without a message
		// The count adds to the first abort, since both copies run in the same test instance.
		assertEquals(2, aborted);
	}
}
