/*
 * Starts a local HttpServer with a ProxyServerBase in front of it for each test, then sends a JDK
 * HttpClient or raw sockets through the proxy. It checks both the replies and what the proxy
 * reports. Two listeners watch the proxy: a SessionTransactionRecorder fills the Session that
 * recorded() reads, and a Recorder queues the event that ends each transaction, so tests wait on
 * it before inspecting the session. Tests also cover CONNECT tunnels, connection errors, access
 * control, upstream proxy authentication with Basic and NTLM, and WebSocket relaying.
 */
package com.xk72.proxy.ssl.server;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.lib.IPRange;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactionRecorder;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.MutableProxySettings;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The HTTP proxy as the program runs it: a ProxyServerBase on a local port, a client configured to
 * use it and a local server behind it.
 */
class ProxyServerBaseTest {

	/** Keeps the events that end each transaction, and the order of the stages. */
	static class Recorder extends ProxyAdapter {
		/**
		 * Filled on proxy threads; the test thread takes from it with a timeout instead of
		 * sleeping.
		 */
		final LinkedBlockingQueue<ProxyEvent> ended = new LinkedBlockingQueue<ProxyEvent>();
		/**
		 * Copy-on-write, so proxy threads can append while the test thread reads a sublist.
		 */
		final List<String> stages = new CopyOnWriteArrayList<String>();

		public void receivedRequestURL(ProxyEvent e) { stages.add("url"); }
		public void receivedRequestHeader(ProxyEvent e) { stages.add("header"); }
		public void receivedResponseHeader(ProxyEvent e) { stages.add("responseHeader"); }
		public void receivedResponse(ProxyEvent e) { stages.add("response"); }
		public void transactionComplete(ProxyEvent e) { ended.add(e); }
		public void transactionException(ProxyEvent e) { ended.add(e); }
		public void transactionBlocked(ProxyEvent e) { ended.add(e); }

		/**
		 * Waits up to five seconds for the next ended transaction and fails the test if none
		 * comes.
		 */
		ProxyEvent next() throws InterruptedException {
			ProxyEvent e = ended.poll(5, TimeUnit.SECONDS);
			assertNotNull(e, "transaction not ended");
			return e;
		}
	}

	private HttpServer server;
	private ProxyServerBase proxy;
	private final Recorder recorder = new Recorder();
	/**
	 * Filled by the SessionTransactionRecorder listener and read back through recorded().
	 */
	private final Session session = new Session();
	private HttpClient client;

	@BeforeEach
	void start() throws Exception {
		// Bound to loopback on port 0 so each test gets a free port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The handler reads the whole request body first. A non-empty body is echoed back, an
			// empty one becomes hello plus the path, and /gzip answers with the gzipped word
			// zipped and a Content-Encoding header.
			byte[] body = exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/gzip")) {
				ByteArrayOutputStream gz = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
					out.write("zipped".getBytes());
				}
				body = gz.toByteArray();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			} else if (body.length == 0) {
				body = ("hello " + path).getBytes();
			}
			// a zero length asks for a chunked response
			exchange.sendResponseHeaders(200, path.equals("/chunked") ? 0 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		proxy = new ProxyServerBase();
		// Listeners are added before bind, so they are in place before any connection can arrive.
		proxy.addListener(new SessionTransactionRecorder(session));
		proxy.addListener(recorder);
		proxy.bind(0);
		// The client sends every request to the proxy and is pinned to HTTP/1.1.
		client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
				.proxy(ProxySelector.of(new InetSocketAddress("127.0.0.1", proxy.getLocalPort()))).build();
	}

	@AfterEach
	void stop() {
		proxy.stop();
		server.stop(0);
	}

	/**
	 * Absolute URLs on the target server, which the client sends to the proxy in full.
	 */
	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private HttpResponse<byte[]> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url(path))).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	@Test
	void proxiesKeepAliveGetPostChunkedAndGzip() throws Exception {
		assertEquals("hello /a", new String(get("/a").body()));
		// A body from an InputStream has no known length, so the client sends it chunked, as the
		// recorded Transfer-Encoding header confirms.
		HttpResponse<String> post = client.send(HttpRequest.newBuilder(URI.create(url("/post")))
				.POST(HttpRequest.BodyPublishers.ofInputStream(() -> new ByteArrayInputStream("chunked body".getBytes()))).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals("chunked body", post.body());
		assertEquals("hello /chunked", new String(get("/chunked").body()));
		HttpResponse<byte[]> gzip = get("/gzip");
		assertEquals("gzip", gzip.headers().firstValue("Content-Encoding").orElse(null));

		// One ended event per request must arrive before the session is read, since recording
		// happens on proxy threads.
		for (int i = 0; i < 4; i++) {
			recorder.next();
		}
		// Requests are sent one after another, so the first four stages belong to /a and show the
		// order in which the listener is called.
		assertEquals(List.of("url", "header", "responseHeader", "response"), recorder.stages.subList(0, 4));
		assertEquals(4, recorded().size());
		for (Transaction t : recorded()) {
			assertEquals(200, t.getResponseStatus());
			assertEquals(server.getAddress().getPort(), t.getPort());
			if (t.getPath().equals("/a")) {
				assertEquals("GET", t.getMethod());
				assertEquals("hello /a", new String(t.getResponseBody()));
			} else if (t.getPath().equals("/post")) {
				assertEquals("chunked body", new String(t.getRequestBody()));
				assertEquals("chunked", t.getRequestHeader().getField("Transfer-Encoding"));
				// The POST follows /a on this client, and the assertion expects it to be marked
				// kept alive.
				assertTrue(t.getKeptAlive());
			} else if (t.getPath().equals("/gzip")) {
				// getDecodedResponseBodyAsString undoes the gzip coding of the recorded body.
				assertEquals("zipped", t.getDecodedResponseBodyAsString());
			} else {
				assertEquals("hello /chunked", new String(t.getResponseBody()));
			}
		}

		// an HTTP/1.0 client gets the body decoded and ended by the close, not chunked
		try (Socket socket = new Socket("127.0.0.1", proxy.getLocalPort())) {
			// No Host header and an absolute URL; readAllBytes returns only once the proxy closes
			// the connection.
			socket.getOutputStream().write(("GET " + url("/gzip") + " HTTP/1.0\r\n\r\n").getBytes());
			String answer = new String(socket.getInputStream().readAllBytes());
			assertFalse(answer.contains("chunked"), answer);
			// The reply ends with the head's blank line followed directly by the decoded word.
			assertTrue(answer.endsWith("\r\n\r\nzipped"), answer);
		}
	}

	@Test
	void tunnelsConnect() throws Exception {
		// The echo server sends back whatever the tunnel delivers, on its one accepted connection.
		try (ServerSocket echo = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
				Socket s = new Socket("127.0.0.1", proxy.getLocalPort())) {
			new Thread(() -> {
				try (Socket c = echo.accept()) {
					c.getInputStream().transferTo(c.getOutputStream());
				} catch (Exception ignore) {
				}
			}).start();
			s.getOutputStream().write(("CONNECT 127.0.0.1:" + echo.getLocalPort() + " HTTP/1.1\r\n\r\n").getBytes());
			// The proxy answers CONNECT itself with an HTTP/1.0 status line. readHead stops at the
			// blank line, so the tunnel bytes are not consumed.
			assertEquals("HTTP/1.0 200 Connection established", readHead(s.getInputStream()).split("\r\n")[0]);
			// After the handshake, bytes pass through the tunnel unchanged in both directions.
			byte[] tls = {0x16, 3, 1, 0, 5};
			s.getOutputStream().write(tls);
			assertArrayEquals(tls, s.getInputStream().readNBytes(tls.length));
		}
		// The try block has closed both sockets before the test waits for the tunnel's ended
		// event.
		ProxyEvent e = recorder.next();
		assertTrue(e.isTunnel());
		assertEquals("CONNECT", e.getMethod());
		// The five echoed bytes are the tunnel's response size, equal to tls.length.
		assertEquals(5, e.getResponseSize());
	}

	@Test
	void answersUnreachableHostWithErrorPage() throws Exception {
		int closed;
		// Binding and then closing a server socket yields a port that most likely has nothing
		// listening.
		try (ServerSocket ss = new ServerSocket(0)) {
			closed = ss.getLocalPort();
		}
		HttpResponse<byte[]> r = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + closed + "/")).build(), HttpResponse.BodyHandlers.ofByteArray());
		// The proxy does not drop the connection. It answers 503 with an error page, and the
		// transaction ends with the exception status and keeps the ConnectException.
		assertEquals(503, r.statusCode());
		assertTrue(new String(r.body()).contains("Connection Failed"));
		assertEquals(ProxyEvent.STATUS_EXCEPTION, recorder.next().getStatus());
		assertInstanceOf(java.net.ConnectException.class, recorded().get(0).getException());
	}

	@Test
	void refusesClientOutsideAccessControl() throws Exception {
		proxy.setAccessControl(Collections.singletonList(new IPRange("10.0.0.0/8")));
		assertFalse(proxy.isAllowed(java.net.InetAddress.getByName("192.168.1.2")));
		assertTrue(proxy.isAllowed(java.net.InetAddress.getByName("10.1.2.3")));
		// this machine's own non-loopback address stands in for a client from elsewhere
		java.net.InetAddress self = Collections.list(java.net.NetworkInterface.getNetworkInterfaces()).stream()
				.flatMap(i -> Collections.list(i.getInetAddresses()).stream())
				.filter(a -> a instanceof java.net.Inet4Address && !a.isLoopbackAddress() && !a.getHostAddress().startsWith("10.")).findFirst().orElse(null);
		// Without such an address the test is skipped rather than failed.
		org.junit.jupiter.api.Assumptions.assumeTrue(self != null);
		try (Socket s = new Socket(self, proxy.getLocalPort())) {
			s.getOutputStream().write(("GET " + url("/a") + " HTTP/1.1\r\nHost: x\r\n\r\n").getBytes());
			// The refused client gets an HTTP/1.0 403 and the connection is closed, which lets
			// readAllBytes return.
			assertTrue(new String(s.getInputStream().readAllBytes()).startsWith("HTTP/1.0 403"));
		}
	}

	/**
	 * An upstream proxy that wants Basic credentials, or NTLM when ntlm is set, taken up from the
	 * external proxy settings as the program does.
	 */
	private HttpServer upstream(boolean ntlm) throws Exception {
		HttpServer up = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		up.createContext("/", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
			String answer = null;
			// Basic passes only when the header matches user:secret in Base64 exactly.
			if (!ntlm && ("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes())).equals(auth)) {
				answer = "via upstream " + exchange.getRequestURI();
			} else if (ntlm && auth != null && auth.startsWith("NTLM ")) {
				byte[] token = Base64.getDecoder().decode(auth.substring(5));
				// In an NTLM message the type follows the eight-byte signature. Type 1 is the
				// negotiate message, answered with a Type 2 challenge and a 407.
				if (token[8] == 1) {
					Type2Message type2 = new Type2Message(0x00800201, new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, "DOMAIN");
					type2.setTargetInformation(new byte[4]);
					exchange.getResponseHeaders().add("Proxy-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(type2.toByteArray()));
				} else {
					// Any other NTLM message is read as the Type 3 answer, and its user name is
					// sent back.
					answer = "ntlm " + new Type3Message(token).getUser();
				}
			} else {
				// Missing or wrong credentials get a 407 with a challenge for the scheme in use.
				exchange.getResponseHeaders().add("Proxy-Authenticate", ntlm ? "NTLM" : "Basic realm=\"up\"");
			}
			exchange.getRequestBody().readAllBytes();
			byte[] body = answer != null ? answer.getBytes() : new byte[0];
			// A length of -1 tells HttpServer there is no body, as with the empty 407 answers.
			exchange.sendResponseHeaders(answer != null ? 200 : 407, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		up.start();
		// The server is set as the upstream for plain HTTP before it is returned.
		useUpstream(ProxySettings.HTTP_SCHEME, up.getAddress().getPort());
		return up;
	}

	private void useUpstream(String scheme, int port) {
		// The credentials are user and secret, matching what the upstream handlers check.
		MutableProxySettings settings = new MutableProxySettings();
		settings.setActive(true);
		settings.setHost("127.0.0.1");
		settings.setPort(port);
		settings.setRequiresAuthentication(true);
		settings.setUsername("user");
		settings.setPassword("secret");
		ExternalProxyConfiguration configuration = new ExternalProxyConfiguration();
		configuration.setEnabled(true);
		configuration.getSettings().put(scheme, settings);
		// ProxyManager applies the configuration to this proxy the same way the program does.
		ProxyManager.applyExternalProxy(proxy, configuration);
	}

	@Test
	void authenticatesWithUpstreamProxy() throws Exception {
		HttpServer up = upstream(false);
		try {
			// The upstream receives the full URL, so its answer carries the absolute URI.
			assertEquals("via upstream " + url("/x"), new String(get("/x").body()));
			// a WebSocket upgrade is sent to the upstream as the other requests are
			try (Socket s = new Socket("127.0.0.1", proxy.getLocalPort())) {
				s.getOutputStream().write(("GET " + url("/ws") + " HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n\r\n").getBytes());
				assertTrue(new String(s.getInputStream().readAllBytes()).endsWith("via upstream " + url("/ws")));
			}
		} finally {
			up.stop(0);
		}
		// A second upstream, now asking for NTLM, is set up the same way; the proxy must get
		// through negotiate, challenge and Type 3 to reach the 200.
		up = upstream(true);
		try {
			assertEquals("ntlm user", new String(get("/y").body()));
		} finally {
			up.stop(0);
		}
		// a CONNECT through an upstream that asks for NTLM: the negotiate message, then the answer
		// to its challenge, on one connection
		try (ServerSocket raw = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
				Socket s = new Socket("127.0.0.1", proxy.getLocalPort())) {
			// The raw upstream reads three request heads on one connection. It answers the first
			// with a bare NTLM challenge and the second with a Type 2 challenge. The third carries
			// a Type 3 token, cut out by the regex, and gets 200 only when its user is user.
			new Thread(() -> {
				try (Socket c = raw.accept()) {
					Type2Message type2 = new Type2Message(0x00800201, new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, "DOMAIN");
					type2.setTargetInformation(new byte[4]);
					for (String challenge : new String[] {"NTLM", "NTLM " + Base64.getEncoder().encodeToString(type2.toByteArray())}) {
						readHead(c.getInputStream());
						// Content-Length: 0 ends each 407 without closing, so the next attempt can
						// use the same connection.
						c.getOutputStream().write(("HTTP/1.1 407 Auth\r\nProxy-Authenticate: " + challenge + "\r\nContent-Length: 0\r\n\r\n").getBytes());
					}
					String type3 = readHead(c.getInputStream()).replaceAll("(?s).*Proxy-Authorization: NTLM (\\S+).*", "$1");
					c.getOutputStream().write(("HTTP/1.1 " + (new Type3Message(Base64.getDecoder().decode(type3)).getUser().equals("user") ? 200 : 403) + " Done\r\n\r\n").getBytes());
				} catch (Exception ignore) {
				}
			}).start();
			// A CONNECT goes to the upstream set for HTTPS, here the raw server.
			useUpstream(ProxySettings.HTTPS_SCHEME, raw.getLocalPort());
			// Port 443 on loopback is never contacted; the raw upstream answers in its place.
			s.getOutputStream().write("CONNECT 127.0.0.1:443 HTTP/1.1\r\n\r\n".getBytes());
			// The client sees the proxy's own established line only once the upstream has accepted
			// the Type 3 message.
			assertEquals("HTTP/1.0 200 Connection established", readHead(s.getInputStream()).split("\r\n")[0]);
		}
	}

	@Test
	void relaysAndRecordsWebSocket() throws Exception {
		try (ServerSocket ws = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
				Socket s = new Socket("127.0.0.1", proxy.getLocalPort())) {
			// Each run accepts one connection, answers the upgrade with 101, reads one masked
			// frame and sends its text back unmasked.
			Runnable answer = () -> {
				try (Socket c = ws.accept()) {
					readHead(c.getInputStream());
					OutputStream out = c.getOutputStream();
					out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n\r\n".getBytes());
					// The frame is 2 header bytes, a 4-byte mask key and 2 payload bytes. Payload
					// byte i is XORed with key byte i, so ('h' ^ 1) ^ 1 gives back h.
					byte[] frame = c.getInputStream().readNBytes(2 + 4 + 2);
					byte[] text = {(byte) (frame[6] ^ frame[2]), (byte) (frame[7] ^ frame[3])};
					out.write(new byte[] {(byte) 0x81, 2, text[0], text[1]});
					out.flush();
					// Blocks until the client side closes, keeping the connection open while the
					// client reads the echo.
					c.getInputStream().read();
				} catch (Exception ignore) {
				}
			};
			new Thread(answer).start();
			OutputStream out = s.getOutputStream();
			// The upgrade is sent to the proxy as an absolute-URL request.
			out.write(("GET http://127.0.0.1:" + ws.getLocalPort() + "/ws HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n\r\n").getBytes());
			assertTrue(readHead(s.getInputStream()).startsWith("HTTP/1.1 101"));
			// A masked two-byte text frame holding hi, with mask key 1, 2, 3, 4.
			out.write(new byte[] {(byte) 0x81, (byte) 0x82, 1, 2, 3, 4, 'h' ^ 1, 'i' ^ 2});
			assertArrayEquals(new byte[] {(byte) 0x81, 2, 'h', 'i'}, s.getInputStream().readNBytes(4));
			// through a CONNECT tunnel, as WebSocket clients use a proxy
			new Thread(answer).start();
			try (Socket t = new Socket("127.0.0.1", proxy.getLocalPort())) {
				// The CONNECT and the upgrade go out in one write. The first readHead takes the
				// proxy's established reply, the second the 101.
				t.getOutputStream().write(("CONNECT 127.0.0.1:" + ws.getLocalPort() + " HTTP/1.1\r\n\r\nGET /ws HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n\r\n").getBytes());
				readHead(t.getInputStream());
				assertTrue(readHead(t.getInputStream()).startsWith("HTTP/1.1 101"));
				t.getOutputStream().write(new byte[] {(byte) 0x81, (byte) 0x82, 1, 2, 3, 4, 'h' ^ 1, 'i' ^ 2});
				assertArrayEquals(new byte[] {(byte) 0x81, 2, 'h', 'i'}, t.getInputStream().readNBytes(4));
			}
		}
		assertTrue(recorder.next().isWebSocket() && recorder.next().isWebSocket());
		// One transaction is recorded with protocol http and one with ws.
		assertEquals(List.of("http", "ws"), recorded().stream().map(Transaction::getProtocol).sorted().toList());
		List<WebSocketMessage> messages = new java.util.ArrayList<WebSocketMessage>();
		// The first recorded transaction holds both directions: the client's hi and the server's
		// echo, from different sources.
		recorded().get(0).collectWebSocketMessages(messages);
		assertEquals(2, messages.size());
		for (WebSocketMessage m : messages) {
			assertEquals("hi", m.getStringContent());
			assertEquals(WebSocketMessage.Type.TEXT, m.getType());
		}
		assertNotEquals(messages.get(0).getSource(), messages.get(1).getSource());
	}

	/**
	 * A new collector is built on each call, so the list reflects the session as it is now.
	 */
	private List<Transaction> recorded() {
		TransactionCollector collector = new TransactionCollector();
		collector.addNode(session);
		return collector.getTransactions();
	}

	/**
	 * Reads one byte at a time up to and including the blank line, or to end of stream. Bytes that
	 * follow the head stay unread for the caller.
	 */
	private static String readHead(InputStream in) throws java.io.IOException {
		StringBuilder sb = new StringBuilder();
		while (!sb.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c == -1) {
				break;
			}
			sb.append((char) c);
		}
		return sb.toString();
	}
}
