package com.xk72.proxy.chain;

import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.proxy.ConnectionEndpoint;
import com.xk72.proxy.CredentialProvider;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyDenyException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.ProxySettingsRegistry;
import com.xk72.proxy.ProxyTransaction;
import com.xk72.proxy.ProxyTransactionHandler;
import com.xk72.proxy.SortedProxyListenerList;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;

/**
 * What every proxy shares, whether it listens on a port or only carries out work such as a replay:
 * its listeners, which it tells of each stage of a transaction, and the way it opens connections,
 * directly, through an upstream context or through an external proxy.
 */
public abstract class ProxyConnectionContext implements ProxyTransactionHandler, CredentialProvider {

	protected SortedProxyListenerList listeners = new SortedProxyListenerList();
	private ProxySettingsRegistry externalProxies;
	private ProxyConnectionContext upstream;
	private int timeout;
	private ProxyTransaction transaction;

	public void addListener( ProxyListener proxyListener ) {
		listeners.addListener( proxyListener );
	}

	public void removeListener( ProxyListener proxyListener ) {
		listeners.removeListener( proxyListener );
	}

	/**
	 * Connections are opened by the upstream context when one is set, so it can throttle them.
	 */
	public void setUpstream( ProxyConnectionContext upstream ) {
		this.upstream = upstream;
	}

	public void setExternalProxies( ProxySettingsRegistry externalProxies ) {
		this.externalProxies = externalProxies;
	}

	/**
	 * The external proxy for a request protocol: secure protocols use the https settings, the
	 * others the http settings. Null when external proxies are off or none is set for the scheme.
	 */
	public ProxySettings getProxySettings( String protocol ) {
		if( externalProxies == null || !externalProxies.isEnabled() )
			return null;
		boolean secure = "https".equals( protocol ) || "wss".equals( protocol );
		return externalProxies.getSettings( secure ? ProxySettings.HTTPS_SCHEME : ProxySettings.HTTP_SCHEME );
	}

	/**
	 * True when requests for the host go through an active external proxy; hosts matching the
	 * registry's host rules bypass it. Only HTTP and WebSocket protocols use external proxies.
	 */
	public boolean usesExternalProxy( String host, String protocol ) {
		if( protocol == null || !( protocol.startsWith( "http" ) || protocol.startsWith( "ws" ) ) )
			return false;
		ProxySettings settings = getProxySettings( protocol );
		if( settings == null || !settings.isActive() )
			return false;
		return externalProxies.getHostRules() == null
				|| !CertificateMatcher.matches( new Location( protocol, host, -1 ), externalProxies.getHostRules() );
	}

	/**
	 * Opens the connection for a request: to the external proxy when one applies, otherwise to the
	 * remote address.
	 */
	public ConnectionEndpoint connectRemote( String protocol, InetAddress address, String host, int port ) throws IOException {
		if( usesExternalProxy( host, protocol ) )
			return connectThroughProxy( protocol, host, port, getProxySettings( protocol ) );
		return connectSocket( protocol, address, host, port );
	}

	public ConnectionEndpoint connectSocket( String protocol, InetAddress address, String host, int port ) throws IOException {
		if( upstream != null )
			return upstream.connectSocket( protocol, address, host, port );
		return new ConnectionEndpoint( address, port );
	}

	protected ConnectionEndpoint connectThroughProxy( String protocol, String destinationHost, int destinationPort, ProxySettings settings ) throws IOException {
		if( upstream != null )
			return upstream.connectThroughProxy( protocol, destinationHost, destinationPort, settings );
		return new ConnectionEndpoint( settings.getInetAddress(), settings.getPort() );
	}

	/**
	 * Ends this context's use: its listeners are dropped.
	 */
	public void release() {
		listeners = new SortedProxyListenerList();
	}

	/**
	 * A context serves no port unless a subclass listens on one.
	 */
	public void bind( int port ) throws IOException {
		throw new BindException( getClass().getName() + " does not listen on a port" );
	}

	public boolean isBound() {
		return false;
	}

	public boolean isRunning() {
		return false;
	}

	public int getLocalPort() {
		return -1;
	}

	public void stop() {
	}

	public final boolean isConnected() {
		return isRunning();
	}

	public final void close() {
		stop();
	}

	public final boolean isClosed() {
		return !isRunning();
	}

	/**
	 * The read timeout, in ms, of the sockets this context works with; 0 waits forever.
	 */
	public void setTimeout( int timeout ) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public ProxyTransaction getTransaction() {
		return transaction;
	}

	public void setTransaction( ProxyTransaction transaction ) {
		this.transaction = transaction;
	}

	public void reset() {
		transaction = null;
	}

	// The stages of a transaction: each sets the event's status and tells the listeners.

	public void transactionStarted( ProxyEvent e ) {
		e.setStatus( ProxyEvent.STATUS_RECEIVED_REQUEST_FIRST_LINE );
	}

	public void receivedRequestAddress( ProxyEvent e ) throws ProxyException {
		listeners.receivedRequestAddress( e );
	}

	public void receivedRequestURL( ProxyEvent e ) throws ProxyException {
		e.setStatus( ProxyEvent.STATUS_RECEIVED_REQUEST_URL );
		listeners.receivedRequestURL( e );
	}

	public void receivedRequestHeader( ProxyEvent e ) throws ProxyAbortException, ProxyDenyException {
		e.setStatus( ProxyEvent.STATUS_RECEIVED_REQUEST_HEADER );
		listeners.receivedRequestHeader( e );
	}

	public void resolvingRemote( ProxyEvent e ) {
		e.setStatus( ProxyEvent.STATUS_RESOLVING );
		listeners.resolvingRemote( e );
	}

	public void connectingToRemote( ProxyEvent e ) {
		e.setStatus( ProxyEvent.STATUS_CONNECTING );
		listeners.connectingToRemote( e );
	}

	public void connectedToRemote( ProxyEvent e ) {
		e.setStatus( ProxyEvent.STATUS_CONNECTED );
		listeners.connectedToRemote( e );
	}

	public void receivingRequestBody( ProxyEvent e, byte data[], int size ) {
		e.setStatus( ProxyEvent.STATUS_RECEIVING_REQUEST_BODY );
		listeners.receivingRequestBody( e, data, size );
	}

	/**
	 * The whole request has been sent.
	 */
	public void receivedRequest( ProxyEvent e ) throws ProxyException {
		e.setStatus( ProxyEvent.STATUS_RECEIVED_REQUEST_BODY );
		listeners.receivedRequest( e );
	}

	public void receivedResponseHeader( ProxyEvent e ) {
		e.setStatus( ProxyEvent.STATUS_RECEIVED_RESPONSE_HEADER );
		listeners.receivedResponseHeader( e );
	}

	public void receivingResponseBody( ProxyEvent e, byte data[], int size ) {
		e.setStatus( ProxyEvent.STATUS_RECEIVING_RESPONSE_BODY );
		listeners.receivingResponseBody( e, data, size );
	}

	public void receivedResponse( ProxyEvent e ) throws ProxyException {
		e.setStatus( ProxyEvent.STATUS_RECEIVED_RESPONSE_BODY );
		listeners.receivedResponse( e );
	}

	public void webSocketEstablished( ProxyEvent e ) {
		listeners.webSocketEstablished( e );
	}

	public void receivingRequestWebSocketMessage( ProxyEvent e, WebSocketMessage webSocketMessage ) {
		listeners.receivingRequestWebSocketMessage( e, webSocketMessage );
	}

	public void receivingResponseWebSocketMessage( ProxyEvent e, WebSocketMessage webSocketMessage ) {
		listeners.receivingResponseWebSocketMessage( e, webSocketMessage );
	}

	public void requestWebSocketMessageParsingAborted( ProxyEvent e ) {
		listeners.requestWebSocketMessageParsingAborted( e );
	}

	public void responseWebSocketMessageParsingAborted( ProxyEvent e ) {
		listeners.responseWebSocketMessageParsingAborted( e );
	}

	/**
	 * The transaction has ended normally.
	 */
	public void transactionComplete( ProxyEvent e ) {
		e.setStatus( ProxyEvent.STATUS_COMPLETE );
		listeners.transactionComplete( e );
	}

	/**
	 * The transaction has failed; the event holds the exception.
	 */
	public void transactionException( ProxyEvent e ) {
		e.setStatus( ProxyEvent.STATUS_EXCEPTION );
		listeners.transactionException( e );
	}

	/**
	 * The transaction was refused or aborted.
	 */
	public void transactionBlocked( ProxyEvent e ) {
		e.setStatus( ProxyEvent.STATUS_BLOCKED );
		listeners.transactionBlocked( e );
	}

}
