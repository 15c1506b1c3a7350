/*
 * Runnable that asks the application to toggle full screen for one window.
 * MacOSXImpl.setupFullScreen queues it on the event dispatch thread when the saved configuration
 * asks for full screen.
 */
package com.xk72.charles.macosx;

import com.apple.eawt.Application;

import java.awt.Window;
import java.util.logging.Level;

final class FullScreenToggleTask implements Runnable {
	private MacOSXImpl owner;
	private Window window;

	FullScreenToggleTask(MacOSXImpl owner, Window window) {
		this.owner = owner;
		this.window = window;
	}

	public final void run() {
		try {
			// orange-extensions' Application lacks this method; the macOS runtime's own has it
			Application.class.getMethod("requestToggleFullScreen", Window.class).invoke(Application.getApplication(), window);
		} catch (Throwable t) {
			// Any failure, including a missing method, is logged and not rethrown, so the queued
			// task ends quietly.
			MacOSXImpl.logger.log(Level.WARNING, "Failed to toggle fullscreen mode", t);
		}
	}
}
