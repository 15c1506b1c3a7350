/*
 * Defines the contract for an object that manages one proxied transaction. It covers the
 * connection (timeout, close, reset, open state), the registration of ProxyListener objects, and
 * the current ProxyTransaction. It also declares callbacks for each stage of a request and
 * response. Most callback names match methods of CompositeProxyListener; transactionStarted is not
 * one of them.
 */
package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.IOException;

public interface ProxyTransactionHandler {

	public abstract boolean isConnected();

	public abstract void setTimeout( int timeout )
			throws IOException;

	public abstract void close()
			throws IOException;

	public abstract boolean isClosed();

	public abstract void reset();

	public abstract int getTimeout();

	public abstract void addListener( ProxyListener proxyListener );

	public abstract void removeListener( ProxyListener proxyListener );

	public abstract ProxyTransaction getTransaction();

	public abstract void setTransaction( ProxyTransaction proxyTransaction );

	public abstract void transactionStarted( ProxyEvent proxyEvent );

	public abstract void receivedRequestAddress( ProxyEvent proxyEvent )
			throws ProxyException;

	public abstract void receivedRequestURL( ProxyEvent proxyEvent )
			throws ProxyException;

	/**
	 * Declares only the abort and deny exceptions, the same pair that
	 * CompositeProxyListener.receivedRequestHeader throws, so a listener's failure at the header
	 * stage can pass straight through.
	 */
	public abstract void receivedRequestHeader( ProxyEvent proxyEvent )
			throws ProxyAbortException, ProxyDenyException;

	public abstract void receivedRequest( ProxyEvent proxyEvent )
			throws ProxyException;

	public abstract void receivingRequestBody( ProxyEvent proxyEvent, byte data[], int size );

	public abstract void receivedResponseHeader( ProxyEvent proxyEvent );

	public abstract void receivingResponseBody( ProxyEvent proxyEvent, byte data[], int size );

	public abstract void receivedResponse( ProxyEvent proxyEvent )
			throws ProxyException;

	public abstract void webSocketEstablished( ProxyEvent proxyEvent );

	public abstract void receivingRequestWebSocketMessage( ProxyEvent proxyEvent, WebSocketMessage webSocketMessage );

	public abstract void receivingResponseWebSocketMessage( ProxyEvent proxyEvent, WebSocketMessage webSocketMessage );

	public abstract void requestWebSocketMessageParsingAborted( ProxyEvent proxyEvent );

	public abstract void responseWebSocketMessageParsingAborted( ProxyEvent proxyEvent );

	public abstract void transactionComplete( ProxyEvent proxyEvent );

	public abstract void transactionException( ProxyEvent proxyEvent );

	public abstract void resolvingRemote( ProxyEvent proxyEvent );

	public abstract void connectingToRemote( ProxyEvent proxyEvent );

}
