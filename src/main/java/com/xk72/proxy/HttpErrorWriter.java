/*
 * Builds an HTML error page and sends it to the client as a complete HTTP response. The title and
 * message come from the "errors" resource bundle and are filled into a classpath template. When an
 * event is given, the event also records the same response. The header's protocol version and its
 * connection field depend on two flags. The result is true if the write succeeded and false if it
 * failed.
 */
package com.xk72.proxy;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.ByteSink;
import com.xk72.util.HtmlEscaper;
import com.xk72.util.TemplateUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpErrorWriter {

	private static final Logger log = Logger.getLogger( "com.xk72.proxy.ProxyErrors" );

	/**
	 * Passes no event and sets both flags to true, so this form always sends HTTP/1.0 with
	 * "Connection: Close".
	 */
	public static boolean writeError( int statusCode, String message, Exception e, OutputStream clientOutputStream ) {
		return writeError( null, statusCode, message, e, clientOutputStream, true, true );
	}

	public static boolean writeError( ProxyEvent proxyEvent, int statusCode, String message, Exception e,
			OutputStream clientOutputStream, boolean clientIsHttp10, boolean transparent ) {

		ByteSink bufferedOutput;

		// An existing ByteSink is written to directly; any other stream gets a
		// BufferedOutputStream, which the flush after the body pushes out.
		if( clientOutputStream instanceof ByteSink )
			bufferedOutput = (ByteSink) clientOutputStream;
		else
			bufferedOutput = new ByteSink( new BufferedOutputStream( clientOutputStream ) );

		if( log.isLoggable( Level.FINER ) )
			log.finer( "Charles Error \"" + message + "\": " + e );

		byte[] byteArray;
		// The body is built before the header because Content-Length needs its byte count.
		byteArray = buildErrorBody( message, e );

		HttpFields outHeader = new HttpFields();

		if( clientIsHttp10 )
			outHeader.setFirstLine( "HTTP/1.0 " + statusCode + " " + statusText( statusCode ) );
		else
			outHeader.setFirstLine( "HTTP/1.1 " + statusCode + " " + statusText( statusCode ) );
		outHeader.addField( "Server", "Charles" );
		outHeader.addField( "Cache-Control", "must-revalidate,no-cache,no-store" );
		outHeader.addField( "Content-Type", "text/html;charset=ISO-8859-1" );
		outHeader.addField( "Content-Length", String.valueOf( byteArray.length ) );
		// HTTP/1.0 clients are told to close and HTTP/1.1 clients to keep the connection alive;
		// transparent mode names the Connection field, otherwise Proxy-Connection. For example,
		// clientIsHttp10=false and transparent=false gives "Proxy-Connection: Keep-alive".
		if( clientIsHttp10 )
			if( transparent )
				outHeader.addField( "Connection", "Close" );
			else
				outHeader.addField( "Proxy-Connection", "Close" );
		else if( transparent )
			outHeader.addField( "Connection", "Keep-alive" );
		else
			outHeader.addField( "Proxy-Connection", "Keep-alive" );

		// The event is updated before the write, so it holds the header, size and end time even
		// when sending then fails.
		if( proxyEvent != null ) {
			proxyEvent.setResponseHeader( outHeader );
			proxyEvent.setResponseSize( byteArray.length );
			proxyEvent.setEndTime(new Date());
		}

		try {
			outHeader.write( bufferedOutput );
			bufferedOutput.write( byteArray );
			bufferedOutput.flush();
			return true;
		} catch( IOException iOException ) {
			if( log.isLoggable( Level.FINER ) )
				log.log( Level.FINER, "IOException writing http formatted error", iOException );
			return false;
		}
	}

	/**
	 * A non-null s is a key suffix, looked up as "title."+s and "message."+s. A key missing from
	 * the bundle throws MissingResourceException, which propagates because writeError catches only
	 * IOException. With null s, the title is "Failure" and the message is the exception's own
	 * message.
	 */
	private static byte[] buildErrorBody( String s, Exception e ) {
		byte bytes[];

		String tmplt;

		tmplt = loadTemplate();

		if( s != null ) {
			tmplt = TemplateUtil.replace( tmplt, "{title}", HtmlEscaper.escape( lookupErrorMessage( "title." + s ) ) );
			tmplt = TemplateUtil.replace( tmplt, "{message}", HtmlEscaper.escape( lookupErrorMessage( "message." + s ) ) );
		} else {
			tmplt = TemplateUtil.replace( tmplt, "{title}", "Failure" );
			tmplt = TemplateUtil.replace( tmplt, "{message}", e != null ? HtmlEscaper.escape( e.getMessage() ) : "" );
		}
		tmplt = TemplateUtil.replace( tmplt, "{exception}", e != null ? HtmlEscaper.escape( e.toString() ) : "" );
		tmplt = TemplateUtil.normalize( tmplt );

		try {
			// Uses the same charset the Content-Type header declares; String.getBytes turns
			// characters outside it into '?'.
			bytes = tmplt.getBytes( "ISO-8859-1" );
		} catch( UnsupportedEncodingException unsupportedEncodingException ) {
			bytes = tmplt.getBytes();
		}

		return bytes;

	}

	/**
	 * Only 403 gets its own reason phrase, so 502, for instance, produces "HTTP/1.1 502 Error".
	 */
	private static String statusText( int statusCode ) {
		switch( statusCode ) {
		case 403:
			return "Forbidden";
		default:
			return "Error";
		}
	}

	/**
	 * If the resource is missing or unreadable, a plain sentence stands in for the template; it
	 * has no placeholders, so the replacements leave it unchanged.
	 */
	private static String loadTemplate() {
		try {
			InputStream inputStream;

			inputStream = HttpErrorWriter.class.getResourceAsStream( "/error.html" );
			if( inputStream == null )
				return "Error template missing";
			StringBuffer sb = new StringBuffer();
			byte buffer[] = new byte[8192];
			int bytesRead;
			for( bytesRead = inputStream.read( buffer, 0, buffer.length ); bytesRead != -1; bytesRead = inputStream.read( buffer, 0, buffer.length ) )
				sb.append( new String( buffer, 0, bytesRead ) );
			return sb.toString();
		} catch( IOException iOException ) {
			return "IOException reading error template: " + iOException;
		}
	}

	private static String lookupErrorMessage( String s ) {
		ResourceBundle rb;

		rb = ResourceBundle.getBundle( "errors" );
		return rb.getString( s );
	}

}
