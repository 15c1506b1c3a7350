package com.xk72.proxy.handler;

import com.xk72.proxy.NtlmMessage;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.chain.ProxyConnectionContext;
import com.xk72.util.BackgroundTasks;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A proxy that listens on a port and gives each accepted client socket to a handler of its own,
 * which reports the stages of its exchanges back here for the listeners.
 */
public abstract class ProxyHandlerContext extends ProxyConnectionContext implements Runnable {

	private static final Logger logger = Logger.getLogger( "com.xk72.proxy.handler.ProxyHandlerContext" );

	/**
	 * Volatile because stop() clears it from another thread, while run() and getLocalPort read it
	 * without a lock.
	 */
	private volatile ServerSocket serverSocket;
	private Thread listener;
	private boolean transparent;
	private boolean transparentProxyingEnabled;
	private boolean forwardingMode;

	/**
	 * The handler for one client connection.
	 */
	protected abstract NtlmMessage createConnectionHandler();

	@Override
	public void bind( int port ) throws IOException {
		// Binding again while bound would leave the first socket and listener thread running
		// unseen.
		if( isBound() )
			throw new BindException( getClass().getName() + " is already bound to port " + getLocalPort() );
		// Port 0 lets the system pick a free port, and getLocalPort reports which one.
		serverSocket = new ServerSocket( port );
		// Not a daemon: the listener keeps a program without a window running.
		listener = new Thread( this, "Proxy listener on port " + serverSocket.getLocalPort() );
		listener.start();
	}

	/**
	 * Accepts clients until the server socket is closed.
	 */
	public void run() {
		ServerSocket ss;
		// Re-read on each pass, so stop() setting it to null ends the loop.
		while( ( ss = serverSocket ) != null ) {
			try {
				final Socket socket = ss.accept();
				BackgroundTasks.execute( new Runnable() {
					public void run() {
						handleConnection( socket );
					}
				} );
			} catch( IOException e ) {
				// After stop(), the close makes accept() throw; that exception is expected and not
				// logged.
				if( serverSocket != null )
					logger.log( Level.WARNING, "Accepting a connection failed: " + e, e );
			}
		}
	}

	/**
	 * Serves the client until its handler returns, then closes the socket. Forwarded connections
	 * may stay idle for as long as the two ends wish, so only other sockets get the read timeout.
	 */
	protected void handleConnection( Socket socket ) {
		try {
			if( !forwardingMode )
				socket.setSoTimeout( getTimeout() );
			createConnectionHandler().handle( socket );
		} catch( ProxyException e ) {
			logger.log( Level.FINE, "Connection from " + socket.getRemoteSocketAddress() + " failed: " + e, e );
		} catch( IOException e ) {
			logger.log( Level.FINE, "Connection from " + socket.getRemoteSocketAddress() + " failed: " + e, e );
		} catch( RuntimeException e ) {
			logger.log( Level.WARNING, "Connection from " + socket.getRemoteSocketAddress() + " failed: " + e, e );
		} finally {
			try {
				// Closed whatever the handler did; a failure to close has no one left to report
				// to.
				socket.close();
			} catch( IOException e ) {
			}
		}
	}

	@Override
	public boolean isBound() {
		return serverSocket != null && serverSocket.isBound();
	}

	@Override
	public boolean isRunning() {
		// Null before bind and after stop.
		return serverSocket != null;
	}

	@Override
	public int getLocalPort() {
		ServerSocket ss = serverSocket;
		return ss != null ? ss.getLocalPort() : -1;
	}

	/**
	 * Stops accepting and waits for the listener to leave accept(), so the port is free again;
	 * connections already accepted run to their end.
	 */
	@Override
	public void stop() {
		ServerSocket ss = serverSocket;
		// Cleared before closing, so run() sees null when accept() throws and exits without
		// logging.
		serverSocket = null;
		if( ss != null ) {
			try {
				ss.close();
			} catch( IOException e ) {
				logger.log( Level.WARNING, e.toString(), e );
			}
			try {
				// Waits for the accept loop to end. Calling stop from the listener thread itself
				// would wait forever.
				listener.join();
			} catch( InterruptedException e ) {
				// Restores the interrupt flag so the caller still sees it; the wait is then cut
				// short.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Every client talks to this proxy as if it were the server (a reverse proxy), so requests
	 * carry only a path and the hop-by-hop header is Connection, not Proxy-Connection.
	 */
	public boolean isTransparentConnection() {
		return transparent;
	}

	public void setTransparent( boolean transparent ) {
		this.transparent = transparent;
	}

	/**
	 * Requests that carry only a path are served using their Host header.
	 */
	public boolean isTransparentProxyingEnabled() {
		return transparentProxyingEnabled;
	}

	public void setTransparentProxyingEnabled( boolean transparentProxyingEnabled ) {
		this.transparentProxyingEnabled = transparentProxyingEnabled;
	}

	public void setForwardingMode( boolean forwardingMode ) {
		this.forwardingMode = forwardingMode;
	}

	/**
	 * The CONNECT carries readable requests, each recorded as its own transaction.
	 */
	public void connectIntercepted( ProxyEvent e ) {
		listeners.transactionConnect( e );
	}

}
