/*
 * Relays every ProxyListener callback to each registered listener, one after another in the order
 * they were added. Registration uses copy-on-write: addListener and removeListener build a new
 * list under the object's lock and swap it in, while the dispatch methods take no lock and loop
 * over whichever list they read at the start. As a result, a listener added or removed during a
 * dispatch only takes effect from the next event. An exception thrown by one listener ends that
 * loop, so the listeners after it are not called for that event.
 */
package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.ArrayList;
import java.util.List;

public class CompositeProxyListener
		implements ProxyListener {

	/**
	 * Replaced as a whole instead of being changed in place, so a dispatch loop already running
	 * keeps iterating its old list and cannot hit a ConcurrentModificationException.
	 */
	protected List<ProxyListener> listeners = new ArrayList<ProxyListener>();

	public CompositeProxyListener() {
	}

	/**
	 * Copies the list, appends, then swaps the copy in; nothing checks for duplicates, so a
	 * listener added twice is kept twice and receives every event twice.
	 */
	public synchronized void addListener( ProxyListener proxyListener ) {
		ArrayList<ProxyListener> copy = new ArrayList<ProxyListener>( listeners );
		copy.add( proxyListener );
		listeners = copy;
	}

	/**
	 * ArrayList.remove(Object) drops only the first equal entry, so a listener added twice stays
	 * registered once; removing one that is absent swaps in an identical copy.
	 */
	public final synchronized void removeListener( ProxyListener proxyListener ) {
		ArrayList<ProxyListener> copy = new ArrayList<ProxyListener>( listeners );
		copy.remove( proxyListener );
		listeners = copy;
	}

	@SuppressWarnings("unused")
	private boolean containsListener( ProxyListener proxyListener ) {
		return listeners.contains( proxyListener );
	}

	@Override
	public void transactionComplete( ProxyEvent e ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.transactionComplete( e );
	}

	@Override
	public void transactionConnect( ProxyEvent e ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.transactionConnect( e );
	}

	@Override
	public void cancelTransaction( ProxyEvent e ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.cancelTransaction( e );
	}

	@Override
	public void receivedRequest( ProxyEvent e )
			throws ProxyException {
		// A ProxyException from any listener leaves this loop at once, so the listeners after it
		// are never told about this request.
		for( ProxyListener proxyListener : listeners )
			proxyListener.receivedRequest( e );
	}

	@Override
	public void receivedRequestAddress( ProxyEvent e )
			throws ProxyException {
		for( ProxyListener proxyListener : listeners )
			proxyListener.receivedRequestAddress( e );
	}

	@Override
	public void receivedRequestHeader( ProxyEvent e )
			throws ProxyAbortException, ProxyDenyException {
		for( ProxyListener proxyListener : listeners )
			proxyListener.receivedRequestHeader( e );
	}

	@Override
	public void receivedRequestURL( ProxyEvent e )
			throws ProxyException {
		for( ProxyListener proxyListener : listeners )
			proxyListener.receivedRequestURL( e );
	}

	@Override
	public void receivedResponse( ProxyEvent e )
			throws ProxyException {
		for( ProxyListener proxyListener : listeners )
			proxyListener.receivedResponse( e );
	}

	@Override
	public void receivedResponseHeader( ProxyEvent e ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.receivedResponseHeader( e );
	}

	@Override
	public void receivingRequestBody( ProxyEvent proxyEvent, byte data[], int size ) {
		// Every listener receives the same array object, not a copy, so each one sees any change
		// an earlier listener made to its contents.
		for( ProxyListener proxyListener : listeners )
			proxyListener.receivingRequestBody( proxyEvent, data, size );
	}

	@Override
	public void receivingResponseBody( ProxyEvent proxyEvent, byte data[], int size ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.receivingResponseBody( proxyEvent, data, size );
	}

	@Override
	public void webSocketEstablished( ProxyEvent proxyEvent ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.webSocketEstablished( proxyEvent );
	}

	@Override
	public void receivingRequestWebSocketMessage( ProxyEvent proxyEvent, WebSocketMessage webSocketMessage ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.receivingRequestWebSocketMessage( proxyEvent, webSocketMessage );
	}

	@Override
	public void receivingResponseWebSocketMessage( ProxyEvent proxyEvent, WebSocketMessage webSocketMessage ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.receivingResponseWebSocketMessage( proxyEvent, webSocketMessage );
	}

	@Override
	public void requestWebSocketMessageParsingAborted( ProxyEvent proxyEvent ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.requestWebSocketMessageParsingAborted( proxyEvent );
	}

	@Override
	public void responseWebSocketMessageParsingAborted( ProxyEvent proxyEvent ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.responseWebSocketMessageParsingAborted( proxyEvent );
	}

	@Override
	public void transactionException( ProxyEvent event ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.transactionException( event );
	}

	@Override
	public void transactionBlocked( ProxyEvent event ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.transactionBlocked( event );
	}

	@Override
	public void resolvingRemote( ProxyEvent event ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.resolvingRemote( event );
	}

	@Override
	public void connectingToRemote( ProxyEvent event ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.connectingToRemote( event );
	}

	@Override
	public void connectedToRemote( ProxyEvent event ) {
		for( ProxyListener proxyListener : listeners )
			proxyListener.connectedToRemote( event );
	}

}
