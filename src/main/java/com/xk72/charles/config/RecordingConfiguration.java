package com.xk72.charles.config;

import com.xk72.net.CertificateHolder;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

/**
 * What is recorded into the session: the hosts to include and to ignore, and the limits.
 */
public class RecordingConfiguration extends AbstractConfiguration {

	/**
	 * Largest body recorded, in MB; 0 means no limit.
	 */
	private int limit;
	/**
	 * 0 means no limit on the number of transactions kept.
	 */
	private int maxTransactions;
	/**
	 * -1 means no limit on the WebSocket messages kept per transaction.
	 */
	private int maxWebSocketMessages = -1;
	private LocationPatternConfiguration recordHosts = new LocationPatternConfiguration();
	private LocationPatternConfiguration ignoreHosts = new LocationPatternConfiguration();

	/**
	 * With no enabled include pattern everything is included; an ignore pattern wins over an
	 * include pattern.
	 */
	public boolean isRecorded(Location location) {
		// Ignore is checked first, so a location that is on both lists is never recorded.
		if (CertificateMatcher.matches(location, ignoreHosts.getLocationPatterns())) {
			return false;
		}
		// The loop only asks whether any include pattern is enabled; the first enabled one found
		// settles the answer by matching against the whole list.
		for (CertificateHolder pattern : recordHosts.getLocationPatterns()) {
			if (pattern.isEnabled()) {
				return CertificateMatcher.matches(location, recordHosts.getLocationPatterns());
			}
		}
		// Reached when the include list is empty or all disabled. For example, a list holding only
		// disabled patterns records every location that is not ignored.
		return true;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getMaxTransactions() {
		return maxTransactions;
	}

	public void setMaxTransactions(int maxTransactions) {
		this.maxTransactions = maxTransactions;
	}

	public int getMaxWebSocketMessages() {
		return maxWebSocketMessages;
	}

	public void setMaxWebSocketMessages(int maxWebSocketMessages) {
		this.maxWebSocketMessages = maxWebSocketMessages;
	}

	public LocationPatternConfiguration getRecordHosts() {
		return recordHosts;
	}

	public void setRecordHosts(LocationPatternConfiguration recordHosts) {
		this.recordHosts = recordHosts;
	}

	public LocationPatternConfiguration getIgnoreHosts() {
		return ignoreHosts;
	}

	public void setIgnoreHosts(LocationPatternConfiguration ignoreHosts) {
		this.ignoreHosts = ignoreHosts;
	}
}
