/*
 * Tests breakpoints through the GUI. The test starts a loopback origin, opens the window and a
 * session frame, and records into that session. It then posts through the proxy asynchronously so
 * that it can act on the held exchange while the request waits. held() polls the session frame
 * until a new BreakpointHit is shown. editBody and a click on Execute or Cancel decide that hit's
 * fate. The received list, which holds the body of each request that reached the origin, shows
 * when a request actually passed.
 */
package com.xk72.charles.tools.breakpoints;

import static com.xk72.charles.gui.GuiFixture.click;
import static com.xk72.charles.gui.GuiFixture.ctx;
import static com.xk72.charles.gui.GuiFixture.onEdt;
import static com.xk72.charles.gui.GuiFixture.waitFor;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.findOne;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.selectTab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.model.Session;
import com.xk72.net.Location;

import java.awt.Container;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * In the window, a request and then its response at a breakpoint location are shown in the
 * session's editing frame, edited and executed, or cancelled; without a handler nothing is held.
 */
class BreakpointsToolTest {

	/**
	 * Holds one entry, the request body, for each request that reached the origin. The final count
	 * shows that a cancelled request never got there.
	 */
	private static final List<String> received = new CopyOnWriteArrayList<String>();
	private static HttpServer origin;
	private static SessionFrame sessionFrame;

	@BeforeAll
	static void openWindow() throws Exception {
		origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		origin.createContext("/", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			// The length 6 is the byte count of "answer".
			exchange.sendResponseHeaders(200, 6);
			exchange.getResponseBody().write("answer".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		origin.start();
		GuiFixture.open();
		Session session = new Session();
		// The session frame is opened on the event thread. Making its session the recording
		// session lets breakpoint hits appear in that frame.
		onEdt(() -> sessionFrame = GuiFixture.frame.openSession(session, null));
		ctx.getProxyManager().setRecordingSession(session);
	}

	@AfterAll
	static void closeWindow() throws Exception {
		origin.stop(0);
		GuiFixture.close();
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + origin.getAddress().getPort() + path;
	}

	/**
	 * Sends the request asynchronously, because a request held at a breakpoint does not complete
	 * until the test executes or cancels it in the window.
	 */
	private static CompletableFuture<HttpResponse<String>> post(String path, String body) {
		HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
				.proxy(ProxySelector.of(new InetSocketAddress("127.0.0.1", ctx.getProxyManager().getHttpPort()))).build();
		return client.sendAsync(HttpRequest.newBuilder(URI.create(url(path))).header("Content-Type", "text/plain")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * The editing frame once it shows an exchange held after the one given.
	 */
	private static AbstractViewFrame held(Object after) throws Exception {
		return waitFor(() -> {
			AbstractViewFrame view = sessionFrame.getCurrentViewPanel();
			return view != null && view.getValue() instanceof BreakpointHit && view.getValue() != after ? view : null;
		});
	}

	private static void editBody(AbstractViewFrame view, String body) throws Exception {
		// Switches the view to its Text tab and replaces the editor's content, which becomes the
		// body that is sent on.
		onEdt(() -> findOne(selectTab(view.getComponent(), "Text"), JEditorPane.class).setText(body));
	}

	@Test
	void heldInTheWindowUntilExecutedEditedOrCancelled() throws Exception {
		BreakpointsTool tool = ctx.getTool(BreakpointsTool.class);
		tool.selectLocation(Location.parseURL(url("/bp/*")));
		tool.activate(true);

		CompletableFuture<HttpResponse<String>> answer = post("/bp/form", "first");
		AbstractViewFrame view = held(null);
		BreakpointHit request = (BreakpointHit) view.getValue();
		// While the request is held, nothing has reached the origin yet.
		assertTrue(received.isEmpty());
		editBody(view, "second");
		click((Container) view.getComponent(), "Execute");

		view = held(request);
		// The second hit is the response, whose first line starts with the status line.
		assertTrue(((BreakpointHit) view.getValue()).getTransaction().getRequestHeader().toString().startsWith("HTTP/1.1 200"));
		// The origin received the edited body, not the body that was posted.
		assertEquals(List.of("second"), received);
		editBody(view, "edited answer");
		click((Container) view.getComponent(), "Execute");
		assertEquals("edited answer", answer.get(5, TimeUnit.SECONDS).body());
		// Once the exchange completes, the request's hit is removed from its parent.
		assertTrue(waitFor(() -> request.getParent() == null));

		CompletableFuture<HttpResponse<String>> cancelled = post("/bp/cancelled", "never");
		view = held(view.getValue());
		click((Container) view.getComponent(), "Cancel");
		// A cancelled request counts as ended if it failed or was answered with anything other
		// than 200.
		assertTrue(cancelled.handle((r, e) -> r == null || r.statusCode() != 200).get(5, TimeUnit.SECONDS));
		// Still only the first request's body, so the cancelled one never reached the origin.
		assertEquals(1, received.size());

		// With no handler, a request at the breakpoint location passes straight through and gets
		// the origin's answer.
		tool.setBreakpointHandler(null);
		assertEquals("answer", post("/bp/headless", "").get(5, TimeUnit.SECONDS).body());
	}

}
