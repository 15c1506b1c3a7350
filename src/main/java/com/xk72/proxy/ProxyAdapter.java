/*
 * Gives every ProxyListener callback an empty body, so a subclass overrides only the stages it
 * needs. None of these bodies throws, so a stage a subclass leaves alone never stops or refuses a
 * transaction.
 */
package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

/**
 * A ProxyListener that ignores every callback; subclasses override only the stages they need.
 */
public abstract class ProxyAdapter
		implements ProxyListener {

	public void transactionConnect( ProxyEvent e ) {
	}

	public void cancelTransaction( ProxyEvent e ) {
	}

	/**
	 * Overrides of the stages that declare ProxyException, such as this one, may throw it to stop
	 * the transaction; overrides of the others cannot throw checked exceptions.
	 */
	public void receivedRequestAddress( ProxyEvent e )
			throws ProxyException {
	}

	public void receivedRequestURL( ProxyEvent e )
			throws ProxyException {
	}

	/**
	 * An override of this stage may end the transaction only with ProxyAbortException or
	 * ProxyDenyException, not with a general ProxyException.
	 */
	public void receivedRequestHeader( ProxyEvent e )
			throws ProxyAbortException, ProxyDenyException {
	}

	public void resolvingRemote( ProxyEvent e ) {
	}

	public void connectingToRemote( ProxyEvent e ) {
	}

	public void connectedToRemote( ProxyEvent e ) {
	}

	public void receivingRequestBody( ProxyEvent e, byte data[], int size ) {
	}

	public void receivedRequest( ProxyEvent e )
			throws ProxyException {
	}

	public void receivedResponseHeader( ProxyEvent e ) {
	}

	public void receivingResponseBody( ProxyEvent e, byte data[], int size ) {
	}

	public void receivedResponse( ProxyEvent e )
			throws ProxyException {
	}

	public void webSocketEstablished( ProxyEvent e ) {
	}

	public void receivingRequestWebSocketMessage( ProxyEvent e, WebSocketMessage webSocketMessage ) {
	}

	public void receivingResponseWebSocketMessage( ProxyEvent e, WebSocketMessage webSocketMessage ) {
	}

	public void requestWebSocketMessageParsingAborted( ProxyEvent e ) {
	}

	public void responseWebSocketMessageParsingAborted( ProxyEvent e ) {
	}

	public void transactionComplete( ProxyEvent e ) {
	}

	public void transactionException( ProxyEvent e ) {
	}

	public void transactionBlocked( ProxyEvent e ) {
	}

}
