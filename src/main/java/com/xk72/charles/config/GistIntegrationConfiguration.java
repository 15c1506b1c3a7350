package com.xk72.charles.config;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * How transactions are published as GitHub gists.
 */
public class GistIntegrationConfiguration extends AbstractConfiguration {

	/**
	 * Both default to true.
	 */
	private boolean openGist = true;
	private boolean secret = true;
	/**
	 * Largest total size published at once, in MB.
	 */
	private int publishLimit = 10;
	/**
	 * Saved in the configuration file with the other fields, and included in exports that include
	 * Gist Integration.
	 */
	private String authToken;
	private boolean enterpriseGitHub;
	private String enterpriseURL;

	public static URI parseURL(String url) throws URISyntaxException {
		// Surrounding spaces are trimmed first, so a pasted URL with them still parses. A null url
		// throws NullPointerException.
		return new URI(url.trim());
	}

	public boolean isOpenGist() {
		return openGist;
	}

	public void setOpenGist(boolean openGist) {
		this.openGist = openGist;
	}

	public boolean isSecret() {
		return secret;
	}

	public void setSecret(boolean secret) {
		this.secret = secret;
	}

	public int getPublishLimit() {
		return publishLimit;
	}

	/**
	 * Not range-checked; any int is kept.
	 */
	public void setPublishLimit(int publishLimit) {
		this.publishLimit = publishLimit;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public boolean isEnterpriseGitHub() {
		return enterpriseGitHub;
	}

	public void setEnterpriseGitHub(boolean enterpriseGitHub) {
		this.enterpriseGitHub = enterpriseGitHub;
	}

	public String getEnterpriseURL() {
		return enterpriseURL;
	}

	public void setEnterpriseURL(String enterpriseURL) {
		this.enterpriseURL = enterpriseURL;
	}

	/**
	 * Null when no location is set or it is not a valid URI (the settings panel checks it first).
	 */
	public URI getEnterpriseURI() {
		if (enterpriseURL == null) {
			return null;
		}
		// Parsed again on each call; nothing is cached.
		try {
			return parseURL(enterpriseURL);
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
