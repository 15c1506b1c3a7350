package com.xk72.proxy.forwarding;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Port forwarding to a local echo server, over TCP and over UDP.
 */
class ForwardingTest {

	private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

	/** Echoes each connection's bytes back on a thread of its own. */
	private static ServerSocket echoServer() throws Exception {
		ServerSocket echo = new ServerSocket(0, 5, LOCAL);
		new Thread(() -> {
			while (true) {
				try {
					Socket c = echo.accept();
					new Thread(() -> {
						try (Socket s = c) {
							s.getInputStream().transferTo(s.getOutputStream());
						} catch (Exception ignore) {
						}
					}).start();
				} catch (Exception e) {
					return;
				}
			}
		}).start();
		return echo;
	}

	@Test
	void forwardsTcpBothWays() throws Exception {
		try (ServerSocket echo = echoServer()) {
			ForwardingConnector forwarder = new ForwardingConnector();
			forwarder.setHost("127.0.0.1");
			forwarder.setPort(echo.getLocalPort());
			LinkedBlockingQueue<ProxyEvent> complete = new LinkedBlockingQueue<ProxyEvent>();
			forwarder.addListener(new ProxyAdapter() {
				public void transactionComplete(ProxyEvent e) {
					complete.add(e);
				}
			});
			forwarder.bind(0);
			try (Socket s = new Socket(LOCAL, forwarder.getLocalPort())) {
				s.getOutputStream().write(new byte[3000]);
				assertEquals(3000, s.getInputStream().readNBytes(3000).length);
			} finally {
				forwarder.stop();
			}
			ProxyEvent e = complete.poll(5, TimeUnit.SECONDS);
			assertEquals("socket", e.getProtocol());
			assertEquals(3000, e.getRequestSize());
			assertEquals(3000, e.getResponseSize());
		}
	}

	@Test
	void forwardsUdpAndRepliesToTheSender() throws Exception {
		try (DatagramSocket echo = new DatagramSocket(0, LOCAL); DatagramSocket client = new DatagramSocket(0, LOCAL)) {
			new Thread(() -> {
				try {
					DatagramPacket p = new DatagramPacket(new byte[100], 100);
					echo.receive(p);
					echo.send(new DatagramPacket(("re:" + new String(p.getData(), 0, p.getLength())).getBytes(), 7, p.getSocketAddress()));
				} catch (Exception ignore) {
				}
			}).start();
			DatagramForwardingProxyServer forwarder = new DatagramForwardingProxyServer();
			forwarder.setTargetHost("127.0.0.1");
			forwarder.setTargetPort(echo.getLocalPort());
			forwarder.bind(0);
			try {
				client.send(new DatagramPacket("ping".getBytes(), 4, LOCAL, forwarder.getLocalPort()));
				client.setSoTimeout(5000);
				DatagramPacket reply = new DatagramPacket(new byte[100], 100);
				client.receive(reply);
				assertEquals("re:ping", new String(reply.getData(), 0, reply.getLength()));
				assertEquals(forwarder.getLocalPort(), reply.getPort());
			} finally {
				forwarder.stop();
			}
		}
	}
}
