/*
 * Routes the macOS Preferences menu command to the main frame's preferences action, using an
 * ActionEvent with the frame as source, id 0 and no command.
 */
package com.xk72.charles.macosx.gui;

import com.apple.eawt.AppEvent.PreferencesEvent;
import com.apple.eawt.PreferencesHandler;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;

final class PreferencesHandlerImpl implements PreferencesHandler {

	private MacOSXGUIImpl owner;
	private CharlesFrame frame;

	PreferencesHandlerImpl(MacOSXGUIImpl owner_, CharlesFrame frame_) {
		this.frame = frame_;
	}

	public final void handlePreferences(PreferencesEvent event) {
		frame.preferencesAction.actionPerformed(new ActionEvent(frame, 0, null));
	}

}
