/*
 * Pairs an NTLM message with a challenge string, which are exposed only through getters. The
 * no-argument constructor leaves both fields null.
 */
package com.xk72.proxy.http;

import com.xk72.util.css.SimpleFormatter;

import jcifs.ntlmssp.NtlmMessage;

public class NtlmAuthState {

	private NtlmMessage ntlmMessage;
	private String challenge;

	public NtlmAuthState(NtlmMessage nm, String c) {
		ntlmMessage = nm;
		challenge = c;
	}
	
	public final NtlmMessage getNtlmMessage() {
		return ntlmMessage;
	}

	public final String getChallenge() {
		return challenge;
	}

	public NtlmAuthState() {
	}

	static public String format(String prefix) {
		return SimpleFormatter.format(prefix);
	}
	
}
