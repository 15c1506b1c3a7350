package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.EventListener;

/**
 * Observes each proxied transaction. Callbacks arrive in the order the exchange reaches them:
 * address, URL, request header, connection timings, request body, response header, response body,
 * then exactly one of complete, exception or blocked. The callbacks that declare exceptions can
 * stop or refuse the transaction.
 */
public interface ProxyListener extends EventListener {

	/**
	 * A CONNECT was found to carry readable requests; each of them follows as its own transaction.
	 */
	public abstract void transactionConnect( ProxyEvent e );

	/**
	 * The transaction is dropped and must not be recorded.
	 */
	public abstract void cancelTransaction( ProxyEvent e );

	/**
	 * Host and port are known; the path may not be.
	 */
	public abstract void receivedRequestAddress( ProxyEvent e )
			throws ProxyException;

	/**
	 * The full URL is known, and a listener may still stop the transaction here.
	 */
	public abstract void receivedRequestURL( ProxyEvent e )
			throws ProxyException;

	/**
	 * The request header is about to be sent; listeners may still change it.
	 */
	public abstract void receivedRequestHeader( ProxyEvent e )
			throws ProxyAbortException, ProxyDenyException;

	/**
	 * This and the next two stages declare no checked exception, so they cannot stop the
	 * transaction.
	 */
	public abstract void resolvingRemote( ProxyEvent e );

	public abstract void connectingToRemote( ProxyEvent e );

	public abstract void connectedToRemote( ProxyEvent e );

	/**
	 * Reports request body bytes as they pass, before receivedRequest.
	 */
	public abstract void receivingRequestBody( ProxyEvent e, byte data[], int size );

	/**
	 * The whole request was sent; a buffered body is in the event's receiving buffer.
	 */
	public abstract void receivedRequest( ProxyEvent e )
			throws ProxyException;

	/**
	 * The response header arrived; listeners may change it before the client sees it.
	 */
	public abstract void receivedResponseHeader( ProxyEvent e );

	/**
	 * Reports response body bytes as they pass, before receivedResponse.
	 */
	public abstract void receivingResponseBody( ProxyEvent e, byte data[], int size );

	public abstract void receivedResponse( ProxyEvent e )
			throws ProxyException;

	/**
	 * After this, traffic is reported through the WebSocket message callbacks below.
	 */
	public abstract void webSocketEstablished( ProxyEvent e );

	public abstract void receivingRequestWebSocketMessage( ProxyEvent e, WebSocketMessage webSocketMessage );

	public abstract void receivingResponseWebSocketMessage( ProxyEvent e, WebSocketMessage webSocketMessage );

	public abstract void requestWebSocketMessageParsingAborted( ProxyEvent e );

	public abstract void responseWebSocketMessageParsingAborted( ProxyEvent e );

	/**
	 * Ends a normal exchange; neither exception nor blocked follows it.
	 */
	public abstract void transactionComplete( ProxyEvent e );

	/**
	 * The transaction failed; the event holds the exception.
	 */
	public abstract void transactionException( ProxyEvent e );

	/**
	 * The transaction was refused or aborted by a listener.
	 */
	public abstract void transactionBlocked( ProxyEvent e );

}
