package com.xk72.proxy.handler;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.server.ResponseCopier;

import java.io.OutputStream;

/**
 * Relays a CONNECT tunnel's server bytes to the client as the response body.
 */
public class TunnelServerToClientCopier extends ResponseCopier {

	public TunnelServerToClientCopier( ByteLineStream remoteInput, OutputStream clientOutput, ProxyHandlerContext context, ProxyEvent event ) {
		// All relaying and reporting comes from ResponseCopier.
		super( remoteInput, clientOutput, context, event );
	}

}
