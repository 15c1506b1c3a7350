/*
 * Holds the startup choices as plain fields whose setters notify no listener; a new session and
 * update checks are on by default, while throttling and full screen are off.
 */
package com.xk72.charles.config;

import java.util.Date;

/**
 * What happens when the program starts.
 */
public class StartupConfiguration extends AbstractConfiguration {

	private boolean newSession = true;
	private boolean throttling;
	private boolean checkUpdates = true;
	/**
	 * Null until setLastCheckUpdates is called, so callers must allow for null before comparing
	 * dates.
	 */
	private Date lastCheckUpdates;
	private String currentDirectory;
	private boolean fullscreen;

	public boolean isNewSession() {
		return newSession;
	}

	public void setNewSession(boolean newSession) {
		this.newSession = newSession;
	}

	public boolean isThrottling() {
		return throttling;
	}

	public void setThrottling(boolean throttling) {
		this.throttling = throttling;
	}

	public boolean isCheckUpdates() {
		return checkUpdates;
	}

	public void setCheckUpdates(boolean checkUpdates) {
		this.checkUpdates = checkUpdates;
	}

	public Date getLastCheckUpdates() {
		return lastCheckUpdates;
	}

	public void setLastCheckUpdates(Date lastCheckUpdates) {
		this.lastCheckUpdates = lastCheckUpdates;
	}

	/**
	 * The folder file choosers open in first; null for the default.
	 */
	public String getCurrentDirectory() {
		return currentDirectory;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}
}
