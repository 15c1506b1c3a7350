/*
 * Keeps the startup configuration's full-screen flag in step with the window.
 * MacOSXImpl.setupFullScreen attaches it to the window, and each completed enter or exit sets the
 * flag.
 */
package com.xk72.charles.macosx;

import com.apple.eawt.AppEvent$FullScreenEvent;
import com.apple.eawt.FullScreenListener;
import com.xk72.charles.config.StartupConfiguration;

final class FullScreenConfigListener implements FullScreenListener {

	private MacOSXImpl owner;
	private StartupConfiguration configuration;

	FullScreenConfigListener(MacOSXImpl owner, StartupConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Transitions in progress are ignored, so the flag changes only once a change has finished.
	 */
	public final void windowExitingFullScreen(AppEvent$FullScreenEvent fullScreenEvent) {
	}

	public final void windowExitedFullScreen(AppEvent$FullScreenEvent fullScreenEvent) {
		configuration.setFullscreen(false);
	}

	public final void windowEnteringFullScreen(AppEvent$FullScreenEvent fullScreenEvent) {
	}

	public final void windowEnteredFullScreen(AppEvent$FullScreenEvent fullScreenEvent) {
		configuration.setFullscreen(true);
	}
}
