package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.handler.ProxyHandlerContext;
import com.xk72.proxy.io.ByteLineStream;

import java.io.OutputStream;

/**
 * Relays the client's WebSocket frames to the server, reporting each message as a request
 * message.
 */
public class WebSocketClientToServerCopier extends WebSocketCopier {

	/**
	 * CLIENT marks these messages as requests, and the byte count sets the request size.
	 */
	public WebSocketClientToServerCopier(ByteLineStream clientInput, OutputStream remoteOutput, ProxyHandlerContext context, ProxyEvent event) {
		super(clientInput, remoteOutput, context, event, WebSocketMessage.Source.CLIENT);
	}
}
