/*
 * Checks what the proxy records. Only hosts on the record list and off the ignore list are kept,
 * and only a set number of transactions, with the oldest dropped. A response body is cut to a size
 * limit while the client still gets all of it. A large body is stored outside memory and reads
 * back the same through getters, a stream, serialization and clone. Each TestProxy is set up
 * through a configuration callback and stopped in finally.
 */
package com.xk72.charles.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.TestProxy;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransactionRecordingTest {

	/**
	 * Instance field, so JUnit gives each test its own temporary folder for the proxy.
	 */
	@TempDir
	Path dir;

	@Test
	void recordsOnlyIncludedHosts() throws Exception {
		TestProxy proxy = new TestProxy(dir.toFile(), c -> {
			c.getRecordingConfiguration().getRecordHosts().add(new DefaultLocationMatch(new Location("127.0.0.*", null)));
			c.getRecordingConfiguration().getIgnoreHosts().add(new DefaultLocationMatch(new Location("127.0.0.2", null)));
		});
		try {
			int port = proxy.server.getAddress().getPort();
			proxy.send("GET", "http://localhost:" + port + "/other", null);
			proxy.send("GET", "http://127.0.0.2:" + port + "/ignored", null);
			proxy.send("GET", proxy.url("/included"), null);
			List<Transaction> recorded = proxy.recorded(1);
			assertEquals(1, recorded.size());
			assertEquals("/included", recorded.get(0).getPath());
		} finally {
			proxy.stop();
		}
	}

	@Test
	void stopsAtTheRecordingLimits() throws Exception {
		TestProxy proxy = new TestProxy(dir.toFile(), c -> {
			c.getRecordingConfiguration().setMaxTransactions(2);
			// A limit of 1 yields a recorded body of 1024 * 1024 bytes, as checked below.
			c.getRecordingConfiguration().setLimit(1);
		});
		RecordingConfiguration recording = proxy.context.getConfiguration().getRecordingConfiguration();
		try {
			for (String path : List.of("/1", "/2", "/3")) {
				proxy.send("GET", proxy.url(path), null);
			}
			// the oldest transaction goes once there are more than two
			assertEquals(List.of("/2", "/3"), proxy.recorded(2).stream().map(Transaction::getPath).toList());

			// Three transactions, /2, /3 and /big, are expected after this, so zero does not cap
			// the count at two.
			recording.setMaxTransactions(0);
			String body = "x".repeat(3 * 1024 * 1024);
			// A 3 MiB body; the response must end with the same body after the header's blank
			// line, so the client sees it all despite the record limit.
			assertTrue(proxy.send("POST", proxy.url("/big"), body).endsWith("\r\n\r\n" + body));
			Transaction big = proxy.recorded(3).stream().filter(t -> t.getPath().equals("/big")).findFirst().orElseThrow();
			assertEquals(1024 * 1024, big.getResponseBody().length);
		} finally {
			// Restores the limit before stopping, even when an assertion fails.
			recording.setLimit(0);
			proxy.stop();
		}
	}

	@Test
	void largeBodyGoesToAFileAndReadsBackTheSame() throws Exception {
		// 300 KiB of random bytes, repeatable with seed 2; the check below shows this size is kept
		// outside memory.
		byte[] body = new byte[300 * 1024];
		new Random(2).nextBytes(body);
		Transaction transaction = new Transaction();
		transaction.setResponseBody(body);
		assertFalse(transaction.responseBodyBuffer.isInMemory());
		assertArrayEquals(body, transaction.getResponseBody());
		assertArrayEquals(body, transaction.getResponseBodyStream().readAllBytes());

		// a saved session carries the body, and so does a copy
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The serialization round trip must carry the file-backed bytes inside the stream.
		new ObjectOutputStream(saved).writeObject(transaction);
		Transaction loaded = (Transaction) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject();
		assertArrayEquals(body, loaded.getResponseBody());
		assertArrayEquals(body, ((Transaction) transaction.clone()).getResponseBody());

		Transaction small = new Transaction();
		small.setRequestBody(new byte[] {1, 2, 3});
		// Three bytes stay in memory, and a response body that was never set reads as null rather
		// than empty.
		assertTrue(small.requestBodyBuffer.isInMemory());
		assertNull(small.getResponseBody());
	}
}
