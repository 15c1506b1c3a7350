/*
 * Relays the server's bytes to the client through StreamCopier; for each chunk it stamps when the
 * response began, sets the event's response size from the copier's count and passes the chunk to
 * the connection context.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.chain.ProxyConnectionContext;
import com.xk72.proxy.io.StreamCopier;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Copies the server's bytes to the client, counting them as the response body of the event.
 */
public class ResponseCopier extends StreamCopier {

	private final ProxyConnectionContext parent;
	private final ProxyEvent event;

	public ResponseCopier( InputStream serverIn, OutputStream clientOut, ProxyConnectionContext parent, ProxyEvent event ) {
		super( serverIn, clientOut );
		this.parent = parent;
		this.event = event;
	}

	@Override
	protected void onData( byte[] b, int len, int bytesCopied ) {
		// Only the first chunk sets the begin time; later chunks keep it.
		if( event.getResponseBeginTime() == null )
			event.setResponseBeginTime( new Date() );
		event.setResponseSize( bytesCopied );
		parent.receivingResponseBody( event, b, len );
	}

}
