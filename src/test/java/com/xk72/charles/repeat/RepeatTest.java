/*
 * Records one request sent through the running proxy to a local HttpServer. The test then repeats
 * it once with the repeat tool, and five more times, two at a time, with the advanced repeat tool.
 * It checks the origin's hit count, and that the advanced run lands in a new session while the
 * first keeps its two transactions. complete polls a session tree, and the counter on the origin
 * counts every request that reaches it.
 */
package com.xk72.charles.repeat;

import static com.xk72.charles.gui.GuiFixture.ctx;
import static com.xk72.charles.gui.GuiFixture.dialog;
import static com.xk72.charles.gui.GuiFixture.field;
import static com.xk72.charles.gui.GuiFixture.later;
import static com.xk72.charles.gui.GuiFixture.ok;
import static com.xk72.charles.gui.GuiFixture.onEdt;
import static com.xk72.charles.gui.GuiFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/**
 * A recorded request repeated from the Tools menu, once and in an advanced run of iterations with
 * concurrency into a new session, each answer recorded.
 */
class RepeatTest {

	/**
	 * Collects the session's transactions afresh on each poll. It returns them once there are at
	 * least count and each has status 80, and returns null otherwise.
	 */
	private static List<Transaction> complete(Session session, int count) throws Exception {
		return waitFor(() -> {
			TransactionCollector collector = new TransactionCollector();
			collector.addNode(session);
			List<Transaction> transactions = collector.getTransactions();
			return transactions.size() >= count && transactions.stream().allMatch(t -> t.getStatus() == 80) ? transactions : null;
		});
	}

	@Test
	void repeatOnceAndAdvancedWithIterationsAndConcurrency() throws Exception {
		AtomicInteger received = new AtomicInteger();
		// Loopback and port 0: the system picks a free port, read back later from getAddress.
		HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		origin.createContext("/", exchange -> {
			received.incrementAndGet();
			// A length of 2 matches the two bytes of "ok", so the response is sent with a fixed
			// length.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		origin.start();
		CharlesFrame window = GuiFixture.open();
		try {
			Session session = new Session();
			SessionFrame[] frame = new SessionFrame[1];
			// The one-slot array lets the lambda hand the frame back from the event thread.
			onEdt(() -> frame[0] = window.openSession(session, null));
			ctx.getProxyManager().setRecordingSession(session);
			URL url = new URL("http://127.0.0.1:" + origin.getAddress().getPort() + "/repeat");
			// The request goes through the proxy's HTTP port as a java.net.Proxy, so the proxy
			// records it into the session.
			assertEquals(200, ((HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ctx.getProxyManager().getHttpPort())))).getResponseCode());
			ModelNode recorded = complete(session, 1).get(0);
			onEdt(() -> frame[0].select(new ModelNode[] { recorded }));

			onEdt(() -> ctx.getTool(RepeatTool.class).getAction().actionPerformed(null));
			// The single repeat joins the same session, making two.
			complete(session, 2);

			// Runs through later, so the test can fill in and confirm the dialog while it is
			// shown.
			later(() -> ctx.getTool(AdvancedRepeatTool.class).getAction().actionPerformed(null));
			JDialog dialog = dialog("Advanced Repeat");
			onEdt(() -> {
				field(dialog, "Iterations:").setText("5");
				field(dialog, "Concurrency:").setText("2");
			});
			ok(dialog);
			// Waits until the selected frame shows a session other than the first, the one opened
			// for the advanced run.
			Session results = waitFor(() -> window.getSelectedFrame() instanceof SessionFrame && ((SessionFrame) window.getSelectedFrame()).getSession() != session ? ((SessionFrame) window.getSelectedFrame()).getSession() : null);
			assertTrue(complete(results, 5).stream().allMatch(t -> t.getResponseStatus() == 200));
			// One original, one repeat and five iterations give 7 hits at the origin.
			assertEquals(7, received.get());
			// The first session still holds only two transactions; the advanced results went
			// elsewhere.
			assertEquals(2, complete(session, 2).size());
		} finally {
			GuiFixture.close();
			origin.stop(0);
		}
	}

}
