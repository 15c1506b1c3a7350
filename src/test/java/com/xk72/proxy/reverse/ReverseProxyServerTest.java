/*
 * Runs a local target that answers 302 with a Location pointing at itself and echoes the Host
 * header it received, and puts a ReverseProxyServer in front of it. A real client then checks that
 * the target saw its own host:port and that the Location came back pointing at the proxy.
 */
package com.xk72.proxy.reverse;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The target sees its own Host, and the client gets redirects back to the reverse proxy.
 */
class ReverseProxyServerTest {

	@Test
	void rewritesHostAndLocation() throws Exception {
		HttpServer target = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		int targetPort = target.getAddress().getPort();
		target.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + targetPort + "/next");
			byte[] body = exchange.getRequestHeaders().getFirst("Host").getBytes();
			exchange.sendResponseHeaders(302, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		target.start();
		ReverseProxyServer reverse = new ReverseProxyServer();
		reverse.setHost("127.0.0.1");
		reverse.setPort(targetPort);
		// Port 0 binds to a free port, read back with getLocalPort.
		reverse.bind(0);
		try {
			String base = "http://127.0.0.1:" + reverse.getLocalPort();
			HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/start")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(302, r.statusCode());
			assertEquals("127.0.0.1:" + targetPort, r.body());
			assertEquals(base + "/next", r.headers().firstValue("Location").orElse(null));
		} finally {
			// Both servers are stopped even when an assertion fails, so no port or server thread
			// is left open.
			reverse.stop();
			target.stop(0);
		}
	}
}
