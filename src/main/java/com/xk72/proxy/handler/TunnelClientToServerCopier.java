package com.xk72.proxy.handler;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.server.RequestCopier;

import java.io.OutputStream;

/**
 * Relays a CONNECT tunnel's client bytes to the server as the request body.
 */
public class TunnelClientToServerCopier extends RequestCopier {

	public TunnelClientToServerCopier( ByteLineStream clientInput, OutputStream remoteOutput, ProxyHandlerContext context, ProxyEvent event ) {
		// All relaying and reporting comes from RequestCopier.
		super( clientInput, remoteOutput, context, event );
	}

}
