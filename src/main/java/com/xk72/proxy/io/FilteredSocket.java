/*
 * Presents an existing socket with its input replaced by a supplied stream. Every other method
 * defined here, from connect and the options through close and the status checks, forwards
 * unchanged to the wrapped socket, so addresses, options, state and output all reflect that
 * socket.
 */
package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

/**
 * The FilteredSocket class forwards all methods to an
 * underlying Socket object, except for getInputStream(),
 * which is overridden to return a given InputStream.
 */
public final class FilteredSocket extends Socket
{
	/**
	 * The wrapped socket is the target of every forwarded call.
	 */
	private final Socket socket;
	private final InputStream inputStream;

	/**
	 * The implicit Socket() superclass constructor creates an unconnected base socket, so any
	 * Socket method not overridden here acts on that base and not on the wrapped socket. Neither
	 * argument is checked for null.
	 */
	public FilteredSocket(Socket socket, InputStream inputStream)
	{
		this.socket = socket;
		this.inputStream = inputStream;
	}

	/**
	 * Always returns the supplied stream, never the wrapped socket's own input stream, so whatever
	 * that stream buffers or pushes back is what readers see.
	 */
	public final InputStream getInputStream()
	{
		return inputStream;
	}

	public final void connect(SocketAddress endpoint) throws IOException
	{
		socket.connect(endpoint);
	}

	public final void connect(SocketAddress endpoint, int timeout) throws IOException
	{
		socket.connect(endpoint, timeout);
	}

	public final void bind(SocketAddress bindpoint) throws IOException
	{
		socket.bind(bindpoint);
	}

	public final InetAddress getInetAddress()
	{
		return socket.getInetAddress();
	}

	public final InetAddress getLocalAddress()
	{
		return socket.getLocalAddress();
	}

	public final int getPort()
	{
		return socket.getPort();
	}

	public final int getLocalPort()
	{
		return socket.getLocalPort();
	}

	public final SocketAddress getRemoteSocketAddress()
	{
		return socket.getRemoteSocketAddress();
	}

	public final SocketAddress getLocalSocketAddress()
	{
		return socket.getLocalSocketAddress();
	}

	public final SocketChannel getChannel()
	{
		return socket.getChannel();
	}

	/**
	 * Output is not replaced: writes go straight to the wrapped socket's stream.
	 */
	public final OutputStream getOutputStream() throws IOException
	{
		return socket.getOutputStream();
	}

	public final void setTcpNoDelay(boolean on) throws SocketException
	{
		socket.setTcpNoDelay(on);
	}

	public final boolean getTcpNoDelay() throws SocketException
	{
		return socket.getTcpNoDelay();
	}

	public final void setSoLinger(boolean on, int timeout) throws SocketException
	{
		socket.setSoLinger(on, timeout);
	}

	public final int getSoLinger() throws SocketException
	{
		return socket.getSoLinger();
	}

	public final void sendUrgentData(int data) throws IOException
	{
		socket.sendUrgentData(data);
	}

	public final void setOOBInline(boolean on) throws SocketException
	{
		socket.setOOBInline(on);
	}

	public final boolean getOOBInline() throws SocketException
	{
		return socket.getOOBInline();
	}

	/**
	 * The timeout is set on the wrapped socket, so it affects the supplied input stream only if
	 * that stream ends up reading from this socket.
	 */
	public final void setSoTimeout(int timeout) throws SocketException
	{
		socket.setSoTimeout(timeout);
	}

	public final int getSoTimeout() throws SocketException
	{
		return socket.getSoTimeout();
	}

	public final void setSendBufferSize(int size) throws SocketException
	{
		socket.setSendBufferSize(size);
	}

	public final int getSendBufferSize() throws SocketException
	{
		return socket.getSendBufferSize();
	}

	public final void setReceiveBufferSize(int size) throws SocketException
	{
		socket.setReceiveBufferSize(size);
	}

	public final int getReceiveBufferSize() throws SocketException
	{
		return socket.getReceiveBufferSize();
	}

	public final void setKeepAlive(boolean on) throws SocketException
	{
		socket.setKeepAlive(on);
	}

	public final boolean getKeepAlive() throws SocketException
	{
		return socket.getKeepAlive();
	}

	public final void setTrafficClass(int tc) throws SocketException
	{
		socket.setTrafficClass(tc);
	}

	public final int getTrafficClass() throws SocketException
	{
		return socket.getTrafficClass();
	}

	public final void setReuseAddress(boolean on) throws SocketException
	{
		socket.setReuseAddress(on);
	}

	public final boolean getReuseAddress() throws SocketException
	{
		return socket.getReuseAddress();
	}

	/**
	 * Only the wrapped socket is closed; the supplied input stream is not closed by this call
	 * itself.
	 */
	public final void close() throws IOException
	{
		socket.close();
	}

	/**
	 * Input is shut down on the wrapped socket, not on the supplied stream, which may still hold
	 * buffered bytes.
	 */
	public final void shutdownInput() throws IOException
	{
		socket.shutdownInput();
	}

	public final void shutdownOutput() throws IOException
	{
		socket.shutdownOutput();
	}

	/**
	 * Describes the wrapped socket, so logs show its addresses and not those of the unconnected
	 * base.
	 */
	public final String toString()
	{
		return socket.toString();
	}

	public final boolean isConnected()
	{
		return socket.isConnected();
	}

	public final boolean isBound()
	{
		return socket.isBound();
	}

	public final boolean isClosed()
	{
		return socket.isClosed();
	}

	public final boolean isInputShutdown()
	{
		return socket.isInputShutdown();
	}

	public final boolean isOutputShutdown()
	{
		return socket.isOutputShutdown();
	}

	public final void setPerformancePreferences(int connectionTime, int latency, int bandwidth)
	{
		socket.setPerformancePreferences(connectionTime, latency, bandwidth);
	}
}
