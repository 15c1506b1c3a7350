/*
 * Routes the macOS application-menu About command to the main frame's about action, so the menu
 * item and the in-window action behave the same.
 */
package com.xk72.charles.macosx.gui;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent.AboutEvent;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;

final class AboutHandlerImpl implements AboutHandler {

	private MacOSXGUIImpl owner;
	private CharlesFrame frame;

	AboutHandlerImpl(MacOSXGUIImpl owner_, CharlesFrame frame_) {
		this.frame = frame_;
	}

	public final void handleAbout(AboutEvent event) {
		frame.aboutCharlesAction.actionPerformed(new ActionEvent(frame, 0, null));
	}

}
