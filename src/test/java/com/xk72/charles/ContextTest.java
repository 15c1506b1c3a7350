package com.xk72.charles;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.PortForwardingConfiguration.PortForward;
import com.xk72.charles.config.ReverseProxyConfiguration.ReverseProxy;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.export.SerializedSessionExporter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContextTest {
    @TempDir
    Path dir;

    /**
     * Start, record, throttle as a preset sets it, stop and save.
     */
    @Test
    void startRecordsThrottlesAndSavesConfigurationOnStop() throws Exception {
        ThrottlingConfiguration.ThrottlePreset preset = ThrottlingConfiguration.PRESETS.get(0);
        TestProxy proxy = new TestProxy(dir.toFile(), c -> {
            // Turned off here and read back from the saved file after stop.
            c.getStartupConfiguration().setCheckUpdates(false);
            c.getThrottlingConfiguration().configure(preset);
        });
        assertTrue(proxy.context.getProxyManager().getHttpPort() > 0);
        assertTrue(proxy.send("GET", proxy.url("/hello?a=1"), null).endsWith("hello"));
        Transaction t = proxy.recorded(1).get(0);
        assertEquals("/hello", t.getPath());
        assertEquals(200, t.getResponseStatus());

        // a short exchange takes the round trip latency; a body each way takes its size at each
        // direction's rate (kbps of 1024 bits, as much as the utilisation uses) on top. The two
        // are compared with each other, so that a busy machine slowing both fails neither.
        proxy.context.getProxyManager().setThrottling(true);
        // Even a bodyless exchange must take about the preset latency.
        double latency = preset.getLatency() / 1000.0, quick = time(proxy, null);
        assertTrue(quick > latency * 0.9, quick + " s");
        String body = "x".repeat(2000);
        // Bytes per second per kbps at the preset's utilisation: at 100% and 64 kbps, 2000 bytes
        // take 2000 / (64 × 128), about 0.24 s each way.
        double rate = 1024 / 8.0 * preset.getUtilisationPercent() / 100;
        double expected = latency + body.length() / (preset.getBandwidthUpload() * rate) + body.length() / (preset.getBandwidthDownload() * rate);
        // The measured slow-to-quick ratio over the expected one; up to a factor of two either way
        // passes.
        double ratio = time(proxy, body) / quick / (expected / latency);
        assertTrue(ratio > 0.5 && ratio < 2, ratio + " times the expected ratio");

        proxy.stop();
        assertFalse(proxy.context.getProxyManager().isActive());
        // The file in the test directory shows the configuration was written on stop.
        assertFalse(CharlesConfiguration.load(new File(dir.toFile(), "proxy.config")).getStartupConfiguration().isCheckUpdates());
    }

    /**
     * Seconds that a request through the proxy takes, a POST echoed back when there is a body.
     */
    private static double time(TestProxy proxy, String body) throws Exception {
        // nanoTime is monotonic, so clock changes do not skew the timing.
        long start = System.nanoTime();
        assertTrue(proxy.send(body != null ? "POST" : "GET", proxy.url("/timed"), body).endsWith(body != null ? body : "hello"));
        return (System.nanoTime() - start) / 1e9;
    }

    /**
     * A reverse proxy and TCP and UDP port forwarding set in the configuration start and stop with
     * the proxy and are listed with it; the reverse-proxied exchange and the TCP tunnel are
     * recorded, and the UDP reply comes back from the forwarded port.
     */
    @Test
    void reverseProxyAndPortForwardingStartFromConfiguration() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket echo = new DatagramSocket(0, local); DatagramSocket client = new DatagramSocket(0, local)) {
            int reversePort = freePort(), tcpPort = freePort(), udpPort;
            // Binding and closing a socket finds a UDP port that is free at this moment.
            try (DatagramSocket socket = new DatagramSocket(0, local)) {
                udpPort = socket.getLocalPort();
            }
            TestProxy proxy = new TestProxy(dir.toFile(), c -> { });
            // applied as the settings apply a change
            CharlesConfiguration configuration = proxy.context.getConfiguration();
            int web = proxy.server.getAddress().getPort();
            configuration.getReverseProxyConfiguration().setEnabled(true);
            configuration.getReverseProxyConfiguration().getReverseProxies().add(new ReverseProxy(reversePort, "127.0.0.1", web));
            configuration.getPortForwardingConfiguration().setEnabled(true);
            configuration.getPortForwardingConfiguration().getPortForwards().add(new PortForward(tcpPort, "127.0.0.1", web, false));
            configuration.getPortForwardingConfiguration().getPortForwards().add(new PortForward(udpPort, "127.0.0.1", echo.getLocalPort(), true));
            ProxyManager manager = proxy.context.getProxyManager();
            // Deactivating and starting again picks up the changed configuration.
            manager.deactivate();
            List<String> names = manager.start();
            // Entry 0 is the HTTP proxy itself; the rest follow in the order reverse proxy, TCP,
            // UDP.
            assertEquals(List.of("Reverse Proxy on port " + reversePort + " to 127.0.0.1:" + web, "TCP Port Forwarding on port " + tcpPort + " to 127.0.0.1:" + web,
                    "UDP Port Forwarding on port " + udpPort + " to 127.0.0.1:" + echo.getLocalPort()), names.subList(1, 4));

            assertTrue(get(reversePort, "/reverse").endsWith("hello"));
            assertTrue(get(tcpPort, "/tcp").endsWith("hello"));
            // Two recordings: the reverse-proxied exchange and the TCP tunnel.
            List<Transaction> recorded = proxy.recorded(2);
            assertTrue(recorded.stream().anyMatch(t -> "/reverse".equals(t.getPath()) && t.getPort() == web && t.getResponseStatus() == 200));
            assertTrue(recorded.stream().anyMatch(t -> "socket".equals(t.getProtocol()) && t.getPort() == web));

            client.send(new DatagramPacket("ping".getBytes(), 4, local, udpPort));
            DatagramPacket packet = new DatagramPacket(new byte[100], 100);
            echo.setSoTimeout(5000);
            echo.receive(packet);
            // The echo replies to whatever address sent the ping, which is the forwarder, not the
            // client.
            echo.send(new DatagramPacket("pong".getBytes(), 4, packet.getSocketAddress()));
            client.setSoTimeout(5000);
            client.receive(packet);
            assertEquals("pong", new String(packet.getData(), 0, packet.getLength()));
            // The reply comes from the forwarded port, so it passed back through the proxy.
            assertEquals(udpPort, packet.getPort());

            proxy.stop();
            // After stop the reverse proxy port no longer accepts connections.
            assertThrows(ConnectException.class, () -> get(reversePort, "/"));
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String get(int port, String path) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(5000);
            // Connection: close lets readAllBytes end when the server closes.
            socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * The headless start as a user runs it: "-config" without a path exits with 1. With a
     * configuration that sets the port, the proxy prints the unregistered notice, listens there,
     * reports a file of unknown kind and one that does not parse and still opens the session file
     * after them, records what goes through it, throttles for "-throttling", keeps running, and
     * SIGTERM saves the configuration (with the time of the update check) and exits cleanly.
     */
    @Test
    void headlessStart() throws Exception {
        int port = freePort();
        File config = new File(dir.toFile(), "headless.config");
        CharlesConfiguration configuration = new CharlesConfiguration();
        configuration.getProxyConfiguration().setPort(port);
        configuration.save(config);
        Path unknown = Files.writeString(dir.resolve("notes.txt"), "text");
        // A HAR file whose start date does not parse.
        Path badDate = Files.writeString(dir.resolve("bad.har"), "{\"log\":{\"entries\":[{\"startedDateTime\":\"yesterday\"}]}}");
        File saved = new File(dir.toFile(), "saved.chls");
        // An empty session saved, so there is a file that opens.
        new SerializedSessionExporter().exportToFile(new Session(), saved);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        Process process = java(Headless.class, "-headless", "-config", config.getPath(), "-throttling", unknown.toString(), badDate.toString(), saved.getPath())
                .redirectErrorStream(true).start();
        // a line that never comes ends the output, and the test, rather than waiting for ever
        CompletableFuture.delayedExecutor(90, TimeUnit.SECONDS).execute(process::destroy);
        try {
            // during the notice's pause
            Process bare = java(Main.class, "-config").start();
            assertTrue(bare.waitFor(30, TimeUnit.SECONDS));
            assertEquals(1, bare.exitValue());

            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            // The Opened line follows the reports on the other two files, so all three are in the
            // output by then.
            String output = readUntil(out, "Opened " + saved);
            assertTrue(output.contains("shareware") && output.contains("HTTP Proxy on port " + port) && output.contains("notes.txt")
                    && output.contains("Cannot read " + badDate), output);
            try (Socket socket = new Socket("127.0.0.1", port)) {
                // An absolute URI makes this a plain proxy request to the local server.
                socket.getOutputStream().write(("GET http://127.0.0.1:" + server.getAddress().getPort() + "/headless HTTP/1.1\r\nHost: 127.0.0.1\r\n"
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                assertTrue(new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).endsWith("hello"));
            }
            OutputStream in = process.getOutputStream();
            // Any line makes the probe report what was recorded.
            in.write('\n');
            in.flush();
            String recorded = readUntil(out, "recorded ");
            assertTrue(recorded.endsWith("recorded [/headless] throttling true\n"), recorded);
            assertTrue(process.isAlive());
        } finally {
            server.stop(0);
            // On Unix destroy sends SIGTERM, which lets the program save its configuration and
            // exit with 0.
            process.destroy();
        }
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        assertNotNull(CharlesConfiguration.load(config).getStartupConfiguration().getLastCheckUpdates());
    }

    private static String readUntil(BufferedReader reader, String text) throws Exception {
        StringBuilder output = new StringBuilder();
        // A null line means the output ended before the text appeared.
        while (output.indexOf(text) < 0) {
            String line = reader.readLine();
            assertNotNull(line, output.toString());
            output.append(line).append('\n');
        }
        return output.toString();
    }

    private static ProcessBuilder java(Class<?> main, String... args) {
        // The test's own java executable and class path, falling back to java on the PATH.
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        return new ProcessBuilder(command);
    }

    /**
     * The headless program, and a daemon thread (so the program alone keeps the process running)
     * that answers each line of input with the paths recorded and whether it throttles.
     */
    public static final class Headless {
        public static void main(String[] args) {
            Main.main(args);
            Thread probe = new Thread(() -> {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                try {
                    while (in.readLine() != null) {
                        ProxyManager manager = CharlesContext.getInstance().getProxyManager();
                        List<String> paths = new ArrayList<>();
                        // Polls up to 100 × 50 ms, 5 s in all, until a finished transaction shows
                        // up; ones still open have no end time.
                        for (int i = 0; i < 100 && paths.isEmpty(); i++) {
                            Thread.sleep(50);
                            TransactionCollector collector = new TransactionCollector();
                            collector.addNode(manager.getRecordingSession());
                            collector.getTransactions().stream().filter(t -> t.getEndTime() != null).forEach(t -> paths.add(t.getPath()));
                        }
                        System.out.println("recorded " + paths + " throttling " + manager.isThrottling());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            probe.setDaemon(true);
            probe.start();
        }
    }
}
