/*
 * Starts a test proxy with a dynamically chosen SOCKS port, then turns SOCKS on through the live
 * configuration and restarts the proxy manager. It then checks two kinds of SOCKS client. A
 * connection to a port listed as transparent HTTP is parsed and recorded as an HTTP exchange. A
 * connection to any other port is relayed byte for byte to a local echo server and recorded as a
 * socket tunnel. Stopping the proxy releases the SOCKS port.
 */
package com.xk72.charles;

import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.model.Transaction;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocksProxyTest {
    @TempDir
    Path dir;

    /**
     * SOCKS 5 to a port listed for HTTP: the exchange is recorded; SOCKS 4a to another port: the
     * bytes are tunnelled and the tunnel recorded.
     */
    @Test
    void socksConnectionsAreProxiedAsHttpOrTunnelled() throws Exception {
        TestProxy proxy = new TestProxy(dir.toFile(), c -> c.getProxyConfiguration().setDynamicSOCKSPort(true));
        ProxyManager manager = proxy.context.getProxyManager();
        // SOCKS is off in the saved configuration, so no SOCKS listener is open yet and the
        // manager reports -1.
        assertEquals(-1, manager.getSocksPort());
        // applied as the settings apply it
        ProxyConfiguration configuration = proxy.context.getConfiguration().getProxyConfiguration();
        configuration.setEnableSOCKSProxy(true);
        configuration.setSocksTransparentHTTPProxyPorts(new int[] { proxy.server.getAddress().getPort() });
        // The manager is deactivated and started again so that the settings changed just above are
        // applied to its listeners.
        manager.deactivate();
        manager.start();
        int socksPort = manager.getSocksPort();
        assertTrue(socksPort > 0);

        Proxy socks = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socksPort));
        assertEquals("hello", new String(URI.create(proxy.url("/socks")).toURL().openConnection(socks).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        Transaction t = proxy.recorded(1).get(0);
        assertEquals("/socks", t.getPath());
        assertEquals(200, t.getResponseStatus());

        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread echoThread = new Thread(() -> {
                try (Socket s = echo.accept()) {
                    s.getInputStream().transferTo(s.getOutputStream());
                } catch (IOException e) {
                    // the test fails on the missing echo
                }
            });
            echoThread.start();
            try (Socket client = new Socket("127.0.0.1", socksPort)) {
                client.setSoTimeout(5000);
                OutputStream out = client.getOutputStream();
                int port = echo.getLocalPort();
                out.write(new byte[] { 4, 1, (byte) (port >> 8), (byte) port, 0, 0, 0, 1, 0 });
                out.write("127.0.0.1\0ping".getBytes(StandardCharsets.ISO_8859_1));
                byte[] answer = new byte[12];
                new DataInputStream(client.getInputStream()).readFully(answer);
                // A SOCKS 4 reply is 8 bytes, and its second byte 90 means the request was
                // granted; the echoed ping fills the last 4 of the 12 bytes read.
                assertEquals(90, answer[1]);
                assertEquals("ping", new String(answer, 8, 4, StandardCharsets.ISO_8859_1));
            }
        }
        assertTrue(proxy.recorded(2).stream().anyMatch(r -> "socket".equals(r.getProtocol())));

        proxy.stop();
        assertEquals(-1, manager.getSocksPort());
    }
}
