package com.xk72.proxy.http;

import java.io.IOException;
import java.net.Socket;

/**
 * The control of one client connection's exchanges: it knows the client socket and the remote
 * connection in use, so an exchange can be ended from outside (the Cancel and Terminate actions).
 */
public class HttpExchangeHandler {

	private final Socket clientSocket;
	/**
	 * Set and read from different threads, such as the one serving the connection and the one
	 * running Cancel or Terminate, hence volatile.
	 */
	private volatile HttpRemoteConnection remoteConnection;
	private volatile boolean interrupted;
	private volatile boolean closing;
	private volatile boolean waitingForRequest;

	public HttpExchangeHandler(Socket clientSocket) {
		this.clientSocket = clientSocket;
	}

	public final Socket getClientSocket() {
		return clientSocket;
	}

	public final HttpRemoteConnection getRemoteConnection() {
		return remoteConnection;
	}

	public final void setRemoteConnection(HttpRemoteConnection remoteConnection) {
		this.remoteConnection = remoteConnection;
	}

	/**
	 * True once the client has gone or the exchange is being closed. With waitForRequest the
	 * handler is about to wait for the client's next request, until endRead.
	 */
	public final boolean isClientClosed(boolean waitForRequest) {
		// Each check also records whether the handler now waits between requests, which interrupt
		// reads.
		waitingForRequest = waitForRequest;
		return closing || clientSocket.isClosed() || clientSocket.isInputShutdown();
	}

	public final void endRead() {
		waitingForRequest = false;
	}

	/**
	 * Ends the exchange in progress; the transaction is noted as manually terminated.
	 */
	public final void interrupt() {
		// Between requests no exchange is running, so there is nothing to mark as interrupted; the
		// connections are still closed.
		if (!waitingForRequest) {
			interrupted = true;
		}
		cancel();
	}

	/**
	 * Cuts the server connection, so the exchange ends with what has arrived so far; the client
	 * connection stays open.
	 */
	public final void terminate() {
		interrupted = true;
		closeQuietly(remoteConnection);
	}

	/**
	 * Closes both connections.
	 */
	public final void cancel() {
		// Set before the sockets close, so a thread whose read fails on the closed socket already
		// sees closing.
		closing = true;
		closeQuietly(remoteConnection);
		try {
			clientSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public final boolean isInterrupted() {
		return interrupted;
	}

	public final boolean isClosing() {
		return closing;
	}

	private static void closeQuietly(HttpRemoteConnection connection) {
		// No remote connection yet, or one without a socket, leaves nothing to close.
		Socket socket = connection != null ? connection.getSocket() : null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
