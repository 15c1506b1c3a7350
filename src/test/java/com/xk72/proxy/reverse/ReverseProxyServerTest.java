package com.xk72.proxy.reverse;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ReverseProxyServerTest {

	@Test
	void forwardsToTargetRewritingHostAndLocation() throws Exception {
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
		LinkedBlockingQueue<ProxyEvent> complete = new LinkedBlockingQueue<ProxyEvent>();
		reverse.addListener(new ProxyAdapter() {
			public void transactionComplete(ProxyEvent e) {
				complete.add(e);
			}
		});
		reverse.bind(0);
		try {
			String base = "http://127.0.0.1:" + reverse.getLocalPort();
			HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/start")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(302, r.statusCode());
			assertEquals("127.0.0.1:" + targetPort, r.body());
			assertEquals(base + "/next", r.headers().firstValue("Location").orElse(null));

			ProxyEvent e = complete.poll(5, TimeUnit.SECONDS);
			assertEquals(targetPort, e.getPort());
			assertEquals("/start", e.getPath());
		} finally {
			reverse.stop();
			target.stop(0);
		}
	}
}
