package com.xk72.proxy.reverse;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactionRecorder;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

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
		Session session = new Session();
		reverse.addListener(new SessionTransactionRecorder(session));
		reverse.bind(0);
		try {
			String base = "http://127.0.0.1:" + reverse.getLocalPort();
			HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/start")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(302, r.statusCode());
			assertEquals("127.0.0.1:" + targetPort, r.body());
			assertEquals(base + "/next", r.headers().firstValue("Location").orElse(null));

			TransactionCollector recorded = new TransactionCollector();
			for (int i = 0; i < 100 && recorded.getTransactions().isEmpty(); i++) {
				Thread.sleep(50);
				recorded.addNode(session);
			}
			Transaction t = recorded.getTransactions().get(0);
			assertEquals(targetPort, t.getPort());
			assertEquals("/start", t.getPath());
			assertEquals(302, t.getResponseStatus());
		} finally {
			reverse.stop();
			target.stop(0);
		}
	}
}
