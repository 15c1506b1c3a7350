package com.xk72.charles.tools.breakpoints;

import static com.xk72.charles.tools.ProxyFixture.fetch;
import static com.xk72.charles.tools.ProxyFixture.lastReceived;
import static com.xk72.charles.tools.ProxyFixture.origin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.tools.ProxyFixture;
import com.xk72.net.Location;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Requests and responses at a breakpoint location are held until the handler releases them,
 * edited or not, or cancels them; without a handler nothing is held.
 */
class BreakpointsToolTest {

	private static CompletableFuture<ProxyFixture.Answer> fetchLater(String url) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				return fetch(url);
			} catch (Exception e) {
				return new ProxyFixture.Answer(-1, java.util.Map.of(), e.toString());
			}
		});
	}

	@Test
	void heldUntilReleasedEditedOrCancelled() throws Exception {
		BreakpointsTool tool = (BreakpointsTool) ProxyFixture.context().getTool(IBreakpointsTool.class);
		BreakpointsTool$BreakpointsConfiguration config = (BreakpointsTool$BreakpointsConfiguration) tool.getToolConfiguration();
		BlockingQueue<BreakpointHit> hits = new LinkedBlockingQueue<BreakpointHit>();
		tool.setBreakpointHandler(hits::add);
		config.setResponse(false);
		tool.selectLocation(Location.parseURL(origin() + "/bp/*"));
		tool.activate(true);
		try {
			// Held, then edited and released.
			int before = ProxyFixture.received.size();
			CompletableFuture<ProxyFixture.Answer> held = fetchLater(origin() + "/bp/held");
			BreakpointHit hit = hits.poll(5, TimeUnit.SECONDS);
			assertTrue(hit.isRequest());
			Thread.sleep(100);
			assertFalse(held.isDone());
			assertEquals(before, ProxyFixture.received.size());
			hit.getEvent().getRequestHeader().addField("X-Edited", "1");
			hit.release();
			assertEquals(200, held.get(5, TimeUnit.SECONDS).status());
			assertEquals("1", lastReceived().getRequestHeaders().getFirst("X-Edited"));

			// Cancelled: the request never reaches the server.
			before = ProxyFixture.received.size();
			CompletableFuture<ProxyFixture.Answer> cancelled = fetchLater(origin() + "/bp/cancelled");
			hits.poll(5, TimeUnit.SECONDS).cancel();
			// The connection is dropped; the client tries once more, and that is cancelled too.
			BreakpointHit retry = hits.poll(1, TimeUnit.SECONDS);
			if (retry != null) {
				retry.cancel();
			}
			assertNotEquals(200, cancelled.get(5, TimeUnit.SECONDS).status());
			assertEquals(before, ProxyFixture.received.size());

			// A response is held after the server answered.
			config.setRequest(false);
			config.setResponse(true);
			CompletableFuture<ProxyFixture.Answer> response = fetchLater(origin() + "/bp/response");
			hit = hits.poll(5, TimeUnit.SECONDS);
			assertFalse(hit.isRequest());
			hit.release();
			assertEquals("hello /bp/response", response.get(5, TimeUnit.SECONDS).body());

			// Headless: no handler, nothing held.
			tool.setBreakpointHandler(null);
			assertEquals(200, fetch(origin() + "/bp/headless").status());
			assertTrue(hits.isEmpty());
		} finally {
			tool.activate(false);
			tool.deselectLocation(Location.parseURL(origin() + "/bp/x"));
			config.setRequest(true);
		}
	}

}
