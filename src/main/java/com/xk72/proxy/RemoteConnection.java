/*
 * Bundles the remote socket and the endpoint's raw streams with buffered line-reading and writing
 * streams that the caller supplies. close releases the buffered streams and the socket and nulls
 * each one, so the getters return null afterwards. startThrottling acts on the endpoint's own
 * current streams, and only when the endpoint is a ThrottledSocket. isStillOpen briefly shortens
 * the socket's read timeout to probe for end of stream, then restores it and puts back any bytes
 * it read.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.ByteSink;
import com.xk72.throttle.ThrottledInputStream;
import com.xk72.throttle.ThrottledOutputStream;
import com.xk72.throttle.ThrottledSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one connection to a remote server: its socket, endpoint and buffered streams, plus
 * throttling control and a check that the server has not closed it.
 */
public class RemoteConnection {

	private static final Logger log = Logger.getLogger( "com.xk72.proxy.RemoteConnection" );

	/**
	 * Null when the three-argument constructor is used; isStillOpen then reports false and close
	 * skips the socket.
	 */
	protected Socket socket;
	protected ConnectionEndpoint endpoint;
	protected ByteLineStream bufferedInput;
	protected ByteSink bufferedOutput;
	protected InputStream inputStream;
	protected OutputStream outputStream;

	protected RemoteConnection() {
	}

	public RemoteConnection( ConnectionEndpoint connectionEndpoint, ByteLineStream bufferedInput, ByteSink bufferedOutput ) throws IOException {
		this( null, connectionEndpoint, bufferedInput, bufferedOutput );
	}

	public RemoteConnection( Socket socket, ConnectionEndpoint connectionEndpoint, ByteLineStream bufferedInput, ByteSink bufferedOutput ) throws IOException {
		this.socket = socket;
		this.endpoint = connectionEndpoint;
		this.bufferedInput = bufferedInput;
		this.bufferedOutput = bufferedOutput;
		// The endpoint's raw streams are captured once here; a null endpoint leaves both fields
		// null.
		inputStream = endpoint == null ? null : endpoint.getInputStream();
		outputStream = endpoint == null ? null : endpoint.getOutputStream();
	}

	/**
	 * Each field is closed and then nulled, so a second call does nothing. The endpoint itself is
	 * not closed here.
	 */
	public final void close() throws IOException {
		if( bufferedInput != null ) {
			bufferedInput.close();
			bufferedInput = null;
		}
		if( bufferedOutput != null ) {
			bufferedOutput.close();
			bufferedOutput = null;
		}
		if( socket != null ) {
			socket.close();
			socket = null;
		}
	}

	/**
	 * Asks the ThrottledSocket for its streams again instead of using the stored fields. Any
	 * stream that is not a throttled type is left as it is.
	 */
	public final void startThrottling() throws IOException {
		if( endpoint instanceof ThrottledSocket ) {
			ThrottledSocket ts;

			ts = (ThrottledSocket) endpoint;

			OutputStream outputStream2;

			outputStream2 = ts.getOutputStream();
			if( outputStream2 instanceof ThrottledOutputStream ) {
				ThrottledOutputStream tos = (ThrottledOutputStream) outputStream2;
				tos.startThrottling();
			}
			InputStream inputStream2 = ts.getInputStream();
			if( inputStream2 instanceof ThrottledInputStream ) {
				ThrottledInputStream tis = (ThrottledInputStream) inputStream2;
				tis.startThrottling();
			}
		}
	}

	@SuppressWarnings("unused")
	private void stopThrottling() throws IOException {
		if( endpoint instanceof ThrottledSocket ) {
			ThrottledSocket ts = (ThrottledSocket) endpoint;
			OutputStream outputStream2 = ts.getOutputStream();
			if( outputStream2 instanceof ThrottledOutputStream ) {
				ThrottledOutputStream tos = (ThrottledOutputStream) outputStream2;
				tos.stopThrottling();
			}
			InputStream inputStream2 = ts.getInputStream();
			if( inputStream2 instanceof ThrottledInputStream ) {
				ThrottledInputStream tis = (ThrottledInputStream) inputStream2;
				tis.stopThrottling();
			}
		}
	}

	@SuppressWarnings("unused")
	private void startOutputThrottling() {
		if( outputStream instanceof ThrottledOutputStream ) {
			ThrottledOutputStream tos = (ThrottledOutputStream) outputStream;
			tos.startThrottling();
		}
	}

	@SuppressWarnings("unused")
	private void stopOutputThrottling() {
		if( outputStream instanceof ThrottledOutputStream ) {
			ThrottledOutputStream tos = (ThrottledOutputStream) outputStream;
			tos.stopThrottling();
		}
	}

	@SuppressWarnings("unused")
	private void startInputThrottling() {
		if( inputStream instanceof ThrottledInputStream ) {
			ThrottledInputStream tis = (ThrottledInputStream) inputStream;
			tis.startThrottling();
		}
	}

	@SuppressWarnings("unused")
	private void stopInputThrottling() {
		if( inputStream instanceof ThrottledInputStream ) {
			ThrottledInputStream tis = (ThrottledInputStream) inputStream;
			tis.stopThrottling();
		}
	}

	/**
	 * This getter and the two below return null once close has run.
	 */
	public final Socket getSocket() {
		return socket;
	}

	public final ByteLineStream getBufferedInput() {
		return bufferedInput;
	}

	public final ByteSink getBufferedOutput() {
		return bufferedOutput;
	}

	// Probes the connection with a 1 ms read timeout; bytes read are pushed back onto the stream.
	public final boolean isStillOpen() throws IOException {
		if( socket == null )
			return false;
		try {
			int soTimeout;

			// The original timeout is saved so the finally block can restore it on every return
			// path.
			soTimeout = socket.getSoTimeout();
			try {
				// With a 1 ms timeout, an open but idle socket throws SocketTimeoutException
				// almost immediately, and that case counts as open.
				socket.setSoTimeout( 1 );

				byte[] leftOver;
				int available;

				leftOver = null;

				// Pending data shows the stream has not ended: more than 8192 bytes, for example
				// 10000, returns true without reading; 300 bytes are read into leftOver so that
				// the next read reaches the socket itself.
				if( ( available = bufferedInput.available() ) > 8192 ) {
					if( log.isLoggable( Level.FINER ) )
						log.finer( "Available too large to buffer " + available );
					return true;
				} else if( available > 0 ) {
					if( log.isLoggable( Level.FINER ) )
						log.finer( "Buffering available " + available );
					leftOver = new byte[available];
					try {
						bufferedInput.read( leftOver );
					} catch( SocketTimeoutException ste ) {
						if( log.isLoggable( Level.FINER ) )
							log.finer( "Timeout during available buffering" );
						return true;
					}
				}

				int ich;

				try {
					// A byte means there is data, -1 means the server closed the stream, and a
					// timeout means the socket is open but quiet.
					ich = bufferedInput.read();
				} catch( SocketTimeoutException ste ) {
					if( leftOver != null )
						bufferedInput.unread( leftOver );
					return true;
				}

				if( ich != -1 ) {
					if( leftOver != null )
						bufferedInput.unread( leftOver );
					bufferedInput.unread( ich );
					return true;
				}

				// At end of stream the drained bytes are still pushed back, so callers can read
				// them before seeing the close.
				if( leftOver != null )
					bufferedInput.unread( leftOver );
			} finally {
				try {
					// A failure while restoring the timeout is ignored, so it does not replace the
					// result the method is returning.
					socket.setSoTimeout( soTimeout );
				} catch( SocketException socketException ) {
				}
			}
			return false;
		} catch( SocketException e ) {
			return false;
		}
	}

}
