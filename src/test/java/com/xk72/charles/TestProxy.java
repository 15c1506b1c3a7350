/*
 * Builds a running proxy for a test. It writes a configuration file into the given folder, points
 * the charles.config system property at it, then initialises and starts a CharlesContext with a
 * fresh recording session. A local HttpServer on an ephemeral port answers the requests. send
 * writes raw HTTP/1.1 through the proxy's HTTP port, and recorded polls the session until the
 * expected transactions finish. stop shuts down the server first and then the context.
 */
package com.xk72.charles;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

/**
 * A started proxy with its configuration in a folder of its own, and a web server on 127.0.0.1
 * that answers every path with "hello" and echoes a POST body.
 */
public final class TestProxy {
    public final CharlesContext context;
    public final HttpServer server;

    public TestProxy(File dir, Consumer<CharlesConfiguration> configure) throws IOException {
        File config = new File(dir, "proxy.config");
        CharlesConfiguration configuration = new CharlesConfiguration();
        // Set before the callback, so a test's configure step can still override the port choice.
        configuration.getProxyConfiguration().setDynamicHTTPPort(true);
        configure.accept(configuration);
        configuration.save(config);
        // A process-wide property, set before the context is created so that the context loads
        // this file; a later TestProxy in the same JVM replaces it.
        System.setProperty("charles.config", config.getPath());
        context = new CharlesContext();
        context.init();
        context.start();
        // A fresh session for each proxy, so recorded counts only this test's transactions.
        context.getProxyManager().setRecordingSession(new Session());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] answer = body.length > 0 ? body : "hello".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Sends the request through the proxy and returns the whole answer.
     */
    public String send(String method, String url, String body) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", context.getProxyManager().getHttpPort())) {
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            byte[] content = body != null ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
            out.write((method + " " + url + " HTTP/1.1\r\nHost: " + url.replaceAll("^\\w+://([^/]+).*", "$1")
                    + "\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(content);
            out.flush();
            InputStream in = socket.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * The recorded transactions, once as many as expected are complete.
     */
    public List<Transaction> recorded(int count) throws InterruptedException {
        // Up to 100 polls 50 ms apart, about 5 seconds in all. More than count transactions also
        // pass, but only once every one of them has an end time.
        for (int i = 0; i < 100; i++) {
            TransactionCollector collector = new TransactionCollector();
            collector.addNode(context.getProxyManager().getRecordingSession());
            List<Transaction> transactions = collector.getTransactions();
            if (transactions.size() >= count && transactions.stream().allMatch(t -> t.getEndTime() != null)) {
                return transactions;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("transactions not recorded");
    }

    public void stop() {
        server.stop(0);
        context.stop();
    }
}
