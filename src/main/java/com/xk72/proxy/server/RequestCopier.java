package com.xk72.proxy.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.chain.ProxyConnectionContext;
import com.xk72.proxy.io.StreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the client's bytes to the server, counting them as the request body of the event.
 */
public class RequestCopier extends StreamCopier {

	private final ProxyConnectionContext parent;
	private final ProxyEvent event;

	public RequestCopier( InputStream clientIn, OutputStream serverOut, ProxyConnectionContext parent, ProxyEvent event ) {
		super( clientIn, serverOut );
		this.parent = parent;
		this.event = event;
	}

	@Override
	protected void onData( byte[] b, int len, int bytesCopied ) {
		// bytesCopied is the running total, so the size is set rather than added to: after chunks
		// of 100 and 50 bytes it reads 150.
		event.setRequestSize( bytesCopied );
		parent.receivingRequestBody( event, b, len );
	}

}
