// Stands in for com.apple.eawt.FullScreenListener of the macOS Java runtime (no library serves it):
// told when a window goes into or out of full screen.
package com.apple.eawt;

import java.util.EventListener;

public interface FullScreenListener extends EventListener {

	void windowEnteringFullScreen(AppEvent$FullScreenEvent event);

	void windowEnteredFullScreen(AppEvent$FullScreenEvent event);

	void windowExitingFullScreen(AppEvent$FullScreenEvent event);

	void windowExitedFullScreen(AppEvent$FullScreenEvent event);
}
