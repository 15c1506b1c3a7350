/*
 * Turns a macOS quit request into a call of the frame's quit action and then cancels the
 * system-level quit.
 */
package com.xk72.charles.macosx.gui;

import com.apple.eawt.AppEvent.QuitEvent;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;

final class QuitHandlerImpl implements QuitHandler {

	private MacOSXGUIImpl owner;
	private CharlesFrame frame;

	QuitHandlerImpl(MacOSXGUIImpl owner_, CharlesFrame frame_) {
		this.frame = frame_;
	}

	public final void handleQuitRequestWith(QuitEvent event, QuitResponse response) {
		frame.quitAction.actionPerformed(new ActionEvent(frame, 0, null));
		// The quit is always cancelled, so whether the application exits depends only on what
		// quitAction does, not on the platform.
		response.cancelQuit();
	}

}
