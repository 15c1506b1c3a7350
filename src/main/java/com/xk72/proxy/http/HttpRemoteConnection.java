package com.xk72.proxy.http;

import com.xk72.proxy.AddressBoundHandler;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.chain.ProxyConnectionContext;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.ByteSink;
import com.xk72.throttle.ThrottledSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * A connection to the server of HTTP requests, opened through the context (directly or via an
 * external proxy) and kept open for further requests to the same host and port.
 */
public class HttpRemoteConnection extends AddressBoundHandler {

	protected final ProxyConnectionContext context;
	private String host;
	private int port;
	private boolean viaProxy;

	public HttpRemoteConnection(ProxyConnectionContext context) {
		this.context = context;
	}

	/**
	 * Resolves the host unless a listener already chose the remote address, connects, and records
	 * the DNS and connect durations and both ends of the connection on the event. Through an
	 * external proxy the host is left for the proxy to resolve.
	 */
	@Override
	public void connect(ProxyEvent event) throws ProxyException, IOException {
		host = event.getHost();
		port = event.getPortOrDefault();
		// Decided at connect and kept, so shouldReconnect can tell when the external proxy rule
		// for the host has changed.
		viaProxy = context.usesExternalProxy(host, event.getProtocol());

		InetAddress address = null;
		if (!viaProxy) {
			// A listener may already have set the address to send the request elsewhere; then no
			// lookup is made and no DNS duration is recorded.
			address = event.getRemoteAddress();
			if (address == null) {
				context.resolvingRemote(event);
				long start = System.currentTimeMillis();
				address = InetAddress.getByName(host);
				event.setDnsDuration(System.currentTimeMillis() - start);
				event.setRemoteAddress(address);
			}
			// 0 means no listener chose a port, so the request's own port, or its protocol
			// default, is used.
			if (event.getRemotePort() == 0) {
				event.setRemotePort(port);
			}
		}

		context.connectingToRemote(event);
		long start = System.currentTimeMillis();
		// Through an external proxy there is no resolved address and the request's port is passed,
		// since the proxy connects to the host.
		endpoint = context.connectRemote(event.getProtocol(), address, host, viaProxy ? port : event.getRemotePort());
		event.setConnectDuration(System.currentTimeMillis() - start);

		socket = endpoint;
		socket.setSoTimeout(context.getTimeout());
		inputStream = endpoint.getInputStream();
		outputStream = endpoint.getOutputStream();
		bufferedInput = new ByteLineStream(new BufferedInputStream(inputStream));
		bufferedOutput = new ByteSink(new BufferedOutputStream(outputStream));
		// Kept so reuse and shouldReconnect can report and compare the address actually connected.
		targetAddress = socket.getInetAddress();
		targetPort = socket.getPort();
		event.setRemoteLocalPort(socket.getLocalPort());
		context.connectedToRemote(event);
	}

	/**
	 * Records the open connection's ends on the event of a further request.
	 */
	@Override
	public void reuse(ProxyEvent event) {
		// Through an external proxy the socket's far end is the proxy, not the server, so the
		// event's remote address is left as it is.
		if (!viaProxy) {
			event.setRemoteAddress(targetAddress);
			event.setRemotePort(targetPort);
		}
		event.setRemoteLocalPort(socket.getLocalPort());
	}

	public final boolean requiresNewConnection(ProxyEvent event) {
		return !isConnected() || shouldReconnect(event);
	}

	/**
	 * True when the event is for another host or port, or listeners sent it to another address,
	 * or the external proxy now applies differently.
	 */
	public boolean shouldReconnect(ProxyEvent event) {
		// Host names compare without case, so "Example.com" and "example.com" share the
		// connection.
		if (!event.getHost().equalsIgnoreCase(host) || event.getPortOrDefault() != port) {
			return true;
		}
		if (context.usesExternalProxy(event.getHost(), event.getProtocol()) != viaProxy) {
			return true;
		}
		return !viaProxy && event.getRemoteAddress() != null && !event.getRemoteAddress().equals(targetAddress);
	}

	/**
	 * Readies the connection for its next exchange: throttled latency applies to it again.
	 */
	public final void reset() throws IOException {
		if (endpoint instanceof ThrottledSocket) {
			((ThrottledSocket) endpoint).disableThrottling();
		}
	}

	protected final boolean isViaProxy() {
		return viaProxy;
	}
}
