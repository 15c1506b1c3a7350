/*
 * Shows the main frame again when macOS brings the application to the foreground and it is not
 * visible; moving to the background does nothing.
 */
package com.xk72.charles.macosx.gui;

import com.apple.eawt.AppEvent.AppForegroundEvent;
import com.apple.eawt.AppForegroundListener;
import com.xk72.charles.gui.CharlesFrame;

final class AppForegroundHandler implements AppForegroundListener {

	private MacOSXGUIImpl owner;
	private CharlesFrame frame;

	AppForegroundHandler(MacOSXGUIImpl owner_, CharlesFrame frame_) {
		this.frame = frame_;
	}

	public final void appRaisedToForeground(AppForegroundEvent event) {
		if (!frame.isVisible()) {
			frame.setVisible(true);
		}
	}

	public final void appMovedToBackground(AppForegroundEvent event) {
	}

}
