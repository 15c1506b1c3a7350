/*
 * Shared proxy and origin setup for the tool tests. context() lazily builds one CharlesContext
 * with a temporary configuration and a dynamically chosen HTTP port, and also starts a loopback
 * origin server whose handler records each exchange in received. fetch sends a request to the
 * origin through that proxy and returns its status, headers and body. Tests then inspect what
 * arrived with lastReceived.
 */
package com.xk72.charles.tools;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the tools' tests share: one context whose proxy runs on an ephemeral port, with its
 * configuration in a temporary folder; and an origin server on 127.0.0.1 that keeps each request
 * it gets and answers with a cacheable text (a page for a path ending in .html).
 */
public final class ProxyFixture {

	/**
	 * The origin's handler adds to this list on the server's thread while tests read it, hence the
	 * copy-on-write list. The list is never cleared, so it grows over the whole run.
	 */
	public static final List<HttpExchange> received = new CopyOnWriteArrayList<HttpExchange>();

	private static CharlesContext ctx;
	private static HttpServer origin;

	private ProxyFixture() {
	}

	public static synchronized CharlesContext context() throws IOException {
		// The setup is rebuilt when there is no context yet, or when the global instance has been
		// replaced by another context. In that case the old proxy and origin are stopped first.
		if (ctx == null || CharlesContext.getInstance() != ctx) {
			if (ctx != null) {
				ctx.getProxyManager().deactivate();
				origin.stop(0);
			}
			// Turning off keep-alive makes each HttpURLConnection open a new connection, so one
			// request's socket is not reused for the next.
			System.setProperty("http.keepAlive", "false");
			System.setProperty("charles.config", Files.createTempDirectory("tools").resolve("test.config").toString());
			ctx = new CharlesContext();
			ctx.init();
			// The dynamic port must be set before start(). Tests read the port that was actually
			// chosen from getHttpPort().
			ctx.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(true);
			ctx.start();
			// Binding to port 0 lets the system choose a free loopback port, which origin()
			// reports.
			origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			origin.createContext("/", ProxyFixture::answer);
			origin.start();
		}
		return ctx;
	}

	/**
	 * The origin's address, e.g. "http://127.0.0.1:4711".
	 */
	public static String origin() throws IOException {
		// Calling context() first ensures that the origin server exists before its port is read.
		context();
		return "http://127.0.0.1:" + origin.getAddress().getPort();
	}

	public static HttpExchange lastReceived() {
		// On an empty list this is get(-1), which throws IndexOutOfBoundsException.
		return received.get(received.size() - 1);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		// The request body is read fully before the exchange is recorded and the answer is sent.
		exchange.getRequestBody().readAllBytes();
		received.add(exchange);
		// The body echoes the request URI. For example, /m/ is answered with "hello /m/", which
		// the Mirror test compares against.
		byte[] body = ("hello " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
		// The Content-Type is text/html for paths ending in .html, application/octet-stream for
		// .bin, and text/plain otherwise, always with a UTF-8 charset.
		exchange.getResponseHeaders().add("Content-Type", (exchange.getRequestURI().getPath().endsWith(".html") ? "text/html" : exchange.getRequestURI().getPath().endsWith(".bin") ? "application/octet-stream" : "text/plain") + "; charset=UTF-8");
		exchange.getResponseHeaders().add("ETag", "\"1\"");
		exchange.getResponseHeaders().add("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
		exchange.getResponseHeaders().add("Cache-Control", "max-age=60");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * A request through the proxy; the answer's status, headers and body.
	 */
	public static Answer fetch(String url, String... headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", context().getProxyManager().getHttpPort())));
		// Header arguments come in name-value pairs. An odd count makes the last index go out of
		// range.
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		int status = conn.getResponseCode();
		// Statuses of 400 and above are read from the error stream. That stream may be null, in
		// which case the body is "".
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		String body = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : "";
		return new Answer(status, conn.getHeaderFields(), body);
	}

	public record Answer(int status, Map<String, List<String>> headers, String body) {

		/**
		 * Looks up the header name case-insensitively and returns its first value, or null if the
		 * header is absent.
		 */
		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (name.equalsIgnoreCase(e.getKey())) {
					return e.getValue().get(0);
				}
			}
			return null;
		}
	}

}
