package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.handler.ProxyHandlerContext;
import com.xk72.proxy.io.ByteLineStream;

import java.io.OutputStream;

/**
 * Relays the server's WebSocket frames to the client, reporting each message as a response
 * message.
 */
public class WebSocketServerToClientCopier extends WebSocketCopier {

	/**
	 * SERVER marks these messages as responses, and the byte count sets the response size.
	 */
	public WebSocketServerToClientCopier(ByteLineStream remoteInput, OutputStream clientOutput, ProxyHandlerContext context, ProxyEvent event) {
		super(remoteInput, clientOutput, context, event, WebSocketMessage.Source.SERVER);
	}
}
