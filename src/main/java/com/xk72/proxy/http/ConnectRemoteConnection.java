package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.chain.ProxyConnectionContext;
import com.xk72.proxy.io.LimitedInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jcifs.util.Base64;

/**
 * The connection for a CONNECT request: a byte stream to the requested host and port. Through an
 * external proxy it is opened with a CONNECT of its own, authenticated with the proxy settings
 * (Basic or NTLM).
 */
public class ConnectRemoteConnection extends HttpRemoteConnection {

	/**
	 * The upstream proxy refused the tunnel; its reply is passed on to the client as it came.
	 */
	public static class ExternalProxyNegotiationException extends ProxyException {

		private final byte[] buffer;

		/**
		 * Holds the proxy's status line, header and any body, ready to write to the client.
		 */
		public ExternalProxyNegotiationException(byte[] buffer) {
			super("The external proxy refused the CONNECT request");
			this.buffer = buffer;
		}

		public final byte[] getBuffer() {
			return buffer;
		}
	}

	/**
	 * The CONNECT the connection serves; a refusal by the external proxy is recorded on it.
	 */
	protected ProxyEvent event;
	/**
	 * Set when no tunnel was established, so there is no server to do an SSL handshake with.
	 */
	protected boolean skipSslHandshake;
	/**
	 * Set by requestTunnel on a refusal and cleared on a success; connect turns a leftover reply
	 * into an exception.
	 */
	private byte[] negotiationReply;

	public ConnectRemoteConnection(ProxyConnectionContext context, ProxyEvent event) {
		super(context);
		this.event = event;
	}

	public final void setEvent(ProxyEvent event) {
		this.event = event;
	}

	@Override
	public void connect(ProxyEvent event) throws ProxyException, IOException {
		connectSecurely(event);
		// Only the last reply counts, so a 407 followed by a 200 leaves no error.
		if (negotiationReply != null) {
			byte[] reply = negotiationReply;
			// Cleared first so a later connect on this object starts clean.
			negotiationReply = null;
			// Closed before throwing so the refused socket is not used further.
			close();
			throw new ExternalProxyNegotiationException(reply);
		}
	}

	public void connectSecurely(ProxyEvent event) throws ProxyException, IOException {
		// Reset on each attempt so an earlier refusal does not skip the handshake now.
		skipSslHandshake = false;
		super.connect(event);
		if (isViaProxy()) {
			HttpFields response = requestTunnel(event, false, null);
			ProxySettings settings = context.getProxySettings(event.getProtocol());
			// Only a 407 is retried, and only when the settings require authentication. Other
			// refusals fall through to the check below.
			if (response.getResponseStatus() == 407 && settings.isRequiresAuthentication()) {
				// A proxy that closes after its 407 needs a new connection before credentials can
				// be sent.
				if ("close".equalsIgnoreCase(response.getField("Proxy-Connection")) || "close".equalsIgnoreCase(response.getField("Connection"))) {
					close();
					super.connect(event);
				}
				// Basic is tried first when offered; if that still gets 407, NTLM may follow.
				if (BasicAuthHandler.supportsBasic(response)) {
					response = requestTunnel(event, true, null);
				}
				// NTLM authenticates the connection: the negotiate message, then the answer to the
				// proxy's challenge, on this connection
				NtlmAuthState ntlm;
				// Capped at two rounds so a proxy that keeps answering 407 cannot loop forever.
				// The loop also ends when no token can be made.
				for (int round = 0; round < 2 && response.getResponseStatus() == 407
						&& (ntlm = ProxyAuthentication.nextAuthenticationToken(response, settings)) != null; round++) {
					response = requestTunnel(event, false, ntlm);
				}
			}
			// Any non-2xx reply, including a final 407, marks the tunnel failed. The header is
			// recorded on the stored event, not the argument.
			if (response.getResponseStatus() / 100 != 2) {
				skipSslHandshake = true;
				this.event.setResponseHeader(response);
			}
		}
	}

	/**
	 * Asks the external proxy for a tunnel to the event's host. A refusal, with its body, is kept
	 * as the negotiation reply.
	 */
	private HttpFields requestTunnel(ProxyEvent event, boolean authenticate, NtlmAuthState ntlm) throws IOException {
		HttpFields request = new HttpFields();
		// Example: host h with port 443 gives "h:443".
		String target = event.getHost() + ":" + event.getPortOrDefault();
		request.setFirstLine("CONNECT " + target + " HTTP/1.1");
		request.addField("Host", target);
		if (authenticate) {
			BasicAuthHandler.addBasicAuthorization(context, event.getProtocol(), request);
		}
		if (ntlm != null) {
			request.addField("Proxy-Authorization", ntlm.getChallenge() + " " + Base64.encode(ntlm.getNtlmMessage().toByteArray()));
		}
		request.write(bufferedOutput);
		// Flushed so the proxy has the request before the blocking read below.
		bufferedOutput.flush();

		HttpFields response = new HttpFields();
		response.read(bufferedInput);
		if (response.getResponseStatus() / 100 == 2) {
			// A success clears any refusal kept from an earlier round.
			negotiationReply = null;
			return response;
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		response.write(reply);
		long length = response.getLongField("Content-Length");
		// Without a positive Content-Length, no body is copied into the reply.
		if (length > 0) {
			// The limit stops reading at the body's end, so no later bytes are taken from the
			// stream.
			InputStream body = new LimitedInputStream(bufferedInput, length);
			byte[] buf = new byte[4096];
			int read;
			while ((read = body.read(buf)) != -1) {
				reply.write(buf, 0, read);
			}
		}
		negotiationReply = reply.toByteArray();
		return response;
	}
}
