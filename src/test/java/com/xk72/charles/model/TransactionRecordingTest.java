package com.xk72.charles.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTransactionHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TransactionRecordingTest {

	private final Session session = new Session();
	private final RecordingConfiguration recording = CharlesContext.testInstance().getConfiguration().getRecordingConfiguration();
	private final TransactionRecorder recorder = new TransactionRecorder() {
		@Override
		protected Session getSession() {
			return session;
		}

		@Override
		protected RecordingConfiguration getRecordingConfiguration() {
			return recording;
		}
	};

	@AfterEach
	void restoreDefaults() {
		CharlesContext.getInstance().getConfiguration().setRecordingConfiguration(new RecordingConfiguration());
	}

	/**
	 * Sends one exchange through the recorder as the proxy does, the response body in chunks.
	 */
	private ProxyEvent exchange(String host, byte[] responseBody) throws Exception {
		ProxyEvent event = new ProxyEvent((ProxyTransactionHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ProxyTransactionHandler.class}, (proxy, method, args) -> null));
		event.setProtocol("http");
		event.setHost(host);
		event.setPort(80);
		event.setFile("/index.html");
		event.setStartTime(new Date());
		recorder.receivedRequestURL(event);
		recorder.receivedRequestHeader(event);
		for (int i = 0; i < responseBody.length; i += 8192) {
			recorder.receivingResponseBody(event, Arrays.copyOfRange(responseBody, i, Math.min(i + 8192, responseBody.length)), Math.min(8192, responseBody.length - i));
		}
		event.setStatus(ProxyEvent.STATUS_COMPLETE);
		recorder.receivedResponse(event);
		recorder.transactionComplete(event);
		return event;
	}

	private int recorded() {
		TransactionCollector collector = new TransactionCollector();
		collector.addNode(session);
		return collector.getTransactions().size();
	}

	@Test
	void recordsOnlyIncludedHosts() throws Exception {
		recording.getRecordHosts().add(new DefaultLocationMatch(new Location("*.example.com", null)));
		recording.getIgnoreHosts().add(new DefaultLocationMatch(new Location("private.example.com", null)));
		exchange("www.example.com", new byte[10]);
		exchange("private.example.com", new byte[10]);
		exchange("other.org", new byte[10]);
		assertEquals(1, recorded());
		assertEquals("www.example.com", ((Host) session.getChildren().get(0)).getHostName());
	}

	@Test
	void stopsAtTheRecordingLimits() throws Exception {
		recording.setMaxTransactions(2);
		recording.setLimit(1);
		byte[] body = new byte[3 * 1024 * 1024];
		new Random(1).nextBytes(body);
		exchange("first.com", body);
		exchange("second.com", new byte[1]);
		exchange("third.com", new byte[1]);
		// the oldest transaction goes once there are more than two
		assertEquals(2, recorded());
		assertEquals("second.com", ((Host) session.getChildren().get(0)).getHostName());

		recording.setMaxTransactions(0);
		Transaction big = (Transaction) exchange("big.com", body).getAttribute("com.xk72.charles.model.Transaction");
		assertArrayEquals(Arrays.copyOf(body, 1024 * 1024), big.getResponseBody());
	}

	@Test
	void largeBodyGoesToAFileAndReadsBackTheSame() throws Exception {
		byte[] body = new byte[300 * 1024];
		new Random(2).nextBytes(body);
		Transaction transaction = new Transaction();
		transaction.setResponseBody(body);
		assertFalse(transaction.responseBodyBuffer.isInMemory());
		assertArrayEquals(body, transaction.getResponseBody());
		assertArrayEquals(body, transaction.getResponseBodyStream().readAllBytes());

		// a saved session carries the body, and so does a copy
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		new ObjectOutputStream(saved).writeObject(transaction);
		Transaction loaded = (Transaction) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject();
		assertArrayEquals(body, loaded.getResponseBody());
		assertArrayEquals(body, ((Transaction) transaction.clone()).getResponseBody());

		Transaction small = new Transaction();
		small.setRequestBody(new byte[] {1, 2, 3});
		assertTrue(small.requestBodyBuffer.isInMemory());
		assertNull(small.getResponseBody());
	}

	@Test
	void decodesTheContentEncoding() throws Exception {
		ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(gzipped);
		out.write("héllo".getBytes("UTF-8"));
		out.close();
		Transaction transaction = new Transaction();
		com.xk72.proxy.http.HttpFields headers = new com.xk72.proxy.http.HttpFields();
		headers.addField("Content-Type", "text/plain; charset=UTF-8");
		headers.addField("Content-Encoding", "gzip");
		transaction.setResponseHeader(headers);
		transaction.setResponseBody(gzipped.toByteArray());
		assertEquals("héllo", transaction.getDecodedResponseBodyAsString());
		assertEquals(6, transaction.getDecodedResponseSize());
		// a body kept already decoded is left as it is
		transaction.setResponseBody("plain".getBytes("UTF-8"));
		transaction.setResponseBodyDecoded(true);
		assertEquals("plain", transaction.getDecodedResponseBodyAsString());
	}
}
