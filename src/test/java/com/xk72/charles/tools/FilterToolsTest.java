/*
 * Tests each proxy filter tool and Auto Save by configuring it, switching it on, sending requests
 * through the shared proxy with ProxyFixture.fetch, and checking either the origin's recorded
 * requests, the answer, the recorded session or the files written. Every test works on the single
 * context and tool instances that ProxyFixture keeps for the whole run. For that reason each test
 * undoes its changes in a finally block: it deactivates the tool, clears the mappings or locations
 * it added, and resets the recording session, so that later tests start from an empty
 * configuration.
 */
package com.xk72.charles.tools;

import static com.xk72.charles.tools.ProxyFixture.fetch;
import static com.xk72.charles.tools.ProxyFixture.lastReceived;
import static com.xk72.charles.tools.ProxyFixture.origin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.net.Location;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The filter tools and Auto Save, each switched on from its configuration and tried through the
 * proxy against the origin server on 127.0.0.1.
 */
class FilterToolsTest {

	/**
	 * JUnit creates a fresh temporary directory for each test and deletes it afterwards, so files
	 * from Map Local, Mirror or Auto Save cannot carry over from one test to the next.
	 */
	@TempDir
	Path dir;

	/**
	 * Returns the tool instance held by the shared context, so any configuration change made here
	 * stays visible to other tests until it is undone.
	 */
	private static <T extends CharlesTool> T tool(Class<T> type) throws IOException {
		return ProxyFixture.context().getTool(type);
	}

	@Test
	void mapRemoteSendsTheRequestToTheMappedHostPortAndPath() throws Exception {
		MapTool tool = tool(MapTool.class);
		MapTool$MapConfiguration config = (MapTool$MapConfiguration) tool.getToolConfiguration();
		config.getMappings().add(new MapTool$MapConfiguration$MapMapping(new Location("http", "127.0.0.1", 1, "/from/*"), Location.parseURL(origin() + "/to/")));
		tool.activate(true);
		try {
			assertEquals(200, fetch("http://127.0.0.1:1/from/page?q=1").status());
			assertEquals("/to/page?q=1", lastReceived().getRequestURI().toString());
			assertEquals(origin().substring(7), lastReceived().getRequestHeaders().getFirst("Host"));
		} finally {
			tool.activate(false);
			config.getMappings().clear();
		}
	}

	@Test
	void mapLocalAnswersFromTheFileAndRecordsTheAskedLocation() throws Exception {
		Files.writeString(dir.resolve("page.txt"), "local text");
		MapLocalTool tool = tool(MapLocalTool.class);
		MapLocalTool$MapLocalConfiguration config = (MapLocalTool$MapLocalConfiguration) tool.getToolConfiguration();
		// Maps every path under /local/ to the temporary directory, so /local/page.txt is served
		// from the file written above and /local/missing.txt has no file to serve.
		config.getMappings().add(new MapLocalTool$MapLocalConfiguration$MapLocalMapping(new Location("http", "127.0.0.1", 1, "/local/*"), dir.toString()));
		Session session = record();
		tool.activate(true);
		try {
			ProxyFixture.Answer answer = fetch("http://127.0.0.1:1/local/page.txt");
			assertEquals(200, answer.status());
			assertEquals("local text", answer.body());
			assertTrue(answer.header("Content-Type").startsWith("text/plain"));
			assertEquals(404, fetch("http://127.0.0.1:1/local/missing.txt").status());
			// The recorded transaction keeps the location the client asked for, not the path of
			// the local file that answered it.
			assertTrue(transactions(session).get(0).contains("127.0.0.1:1/local/page.txt"), transactions(session).toString());
		} finally {
			tool.activate(false);
			config.getMappings().clear();
			ProxyFixture.context().getProxyManager().setRecordingSession(null);
		}
	}

	@Test
	void allowListRefusesOtherLocations() throws Exception {
		WhitelistTool tool = tool(WhitelistTool.class);
		WhitelistTool$WhitelistConfiguration config = (WhitelistTool$WhitelistConfiguration) tool.getToolConfiguration();
		config.getLocations().add(new DefaultLocationMatch(Location.parseURL(origin() + "/allowed/*")));
		// The test only shows the observable effect of each value: with 1, a location that is not
		// listed gets a 403; with 0 (set below), it gets a non-200 answer or a dropped connection.
		config.setAction(1);
		tool.activate(true);
		try {
			assertEquals(200, fetch(origin() + "/allowed/a").status());
			// Counting the origin's requests here, and comparing at the end, shows that neither
			// refused request reached the origin.
			int before = ProxyFixture.received.size();
			assertEquals(403, fetch(origin() + "/other").status());
			config.setAction(0);
			try {
				assertNotEquals(200, fetch(origin() + "/other").status());
			} catch (IOException dropped) {
				// the connection was dropped
			}
			assertEquals(before, ProxyFixture.received.size());
		} finally {
			tool.activate(false);
			config.getLocations().getLocationPatterns().clear();
		}
	}

	@Test
	void mirrorSavesResponsesByHostAndPath() throws Exception {
		MirrorTool tool = tool(MirrorTool.class);
		MirrorTool$MirrorConfiguration config = (MirrorTool$MirrorConfiguration) tool.getToolConfiguration();
		// Mirror cannot be activated until a save path is set.
		assertFalse(tool.isActivatable());
		config.setSavePath(dir.toString());
		tool.activate(true);
		try {
			fetch(origin() + "/m/page.html");
			fetch(origin() + "/m/");
			File host = new File(dir.toFile(), origin().substring(7).replace(':', '_'));
			assertEquals("hello /m/page.html", waitForFile(new File(host, "m/page.html")));
			// A path ending in "/" is saved as index.html inside that folder.
			assertEquals("hello /m/", waitForFile(new File(host, "m/index.html")));
		} finally {
			tool.activate(false);
		}
	}

	@Test
	void refererNamingTheHostsLastPageIsAddedWhereMissing() throws Exception {
		RefererEnhancementTool tool = tool(RefererEnhancementTool.class);
		tool.activate(true);
		try {
			fetch(origin() + "/r/page.html");
			// The first request has no earlier page from this host, so no Referer is added.
			assertNull(lastReceived().getRequestHeaders().getFirst("Referer"));
			fetch(origin() + "/r/text");
			// /r/text is answered as text/plain, not as a page, so the host's last page is still
			// /r/page.html when /r/more is requested.
			fetch(origin() + "/r/more");
			assertEquals(origin() + "/r/page.html", lastReceived().getRequestHeaders().getFirst("Referer"));
			// A Referer already sent by the client is passed through unchanged.
			fetch(origin() + "/r/more", "Referer", "http://example.com/");
			assertEquals("http://example.com/", lastReceived().getRequestHeaders().getFirst("Referer"));
		} finally {
			tool.activate(false);
		}
	}

	@Test
	void autoSaveSavesTheRecordingSessionAndStartsANewOne() throws Exception {
		AutoSaveTool tool = tool(AutoSaveTool.class);
		AutoSaveTool$AutoSaveConfiguration config = (AutoSaveTool$AutoSaveConfiguration) tool.getToolConfiguration();
		assertFalse(tool.isActivatable());
		config.setSavePath(dir.toString());
		// doAutosave is called directly below, so the test does not wait for the interval to pass.
		config.setInterval(1);
		tool.activate(true);
		Session session = record();
		try {
			assertTrue(tool.isActive());
			fetch(origin() + "/saved");
			tool.doAutosave();
			// Exactly one "Auto Save…chls" file must exist after one save.
			File[] files = dir.toFile().listFiles((d, name) -> name.startsWith("Auto Save") && name.endsWith(".chls"));
			assertEquals(1, files.length);
			assertTrue(files[0].length() > 0);
			CharlesContext ctx = ProxyFixture.context();
			// After saving, a different, non-null session must be the recording session.
			assertNotSame(session, ctx.getProxyManager().getRecordingSession());
			assertTrue(ctx.getProxyManager().getRecordingSession() != null);
		} finally {
			tool.activate(false);
			ProxyFixture.context().getProxyManager().setRecordingSession(null);
		}
		// Checked after the finally block, to confirm that the deactivation there took effect.
		assertFalse(tool.isActive());
	}

	/**
	 * Makes a new empty session the proxy's recording session. Callers must reset it to null
	 * afterwards, or later tests would record into it.
	 */
	static Session record() throws IOException {
		Session session = new Session();
		ProxyFixture.context().getProxyManager().setRecordingSession(session);
		return session;
	}

	/**
	 * Gathers every transaction under the session with a TransactionCollector and returns each
	 * one's toString, which the Map Local test searches for the asked location.
	 */
	static List<String> transactions(Session session) {
		TransactionCollector collector = new TransactionCollector();
		collector.addNode(session);
		return collector.getTransactions().stream().map(Object::toString).toList();
	}

	/**
	 * Polls up to 50 times, 20 ms apart (about one second), because the file may be written after
	 * the answer arrives. The file is read even if it never appeared, and in that case
	 * Files.readString throws.
	 */
	private static String waitForFile(File file) throws Exception {
		for (int i = 0; i < 50 && !file.isFile(); i++) {
			Thread.sleep(20);
		}
		return Files.readString(file.toPath());
	}

}
