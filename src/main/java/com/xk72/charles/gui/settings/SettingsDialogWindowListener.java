package com.xk72.charles.gui.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Ends the program when the test window of a settings panel (SettingsPanel.test) closes.
 */
final class SettingsDialogWindowListener extends WindowAdapter {

	private final SettingsPanel panel;

	SettingsDialogWindowListener(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void windowClosed(WindowEvent e) {
		// Exits the whole JVM, not just the window.
		System.exit(0);
	}

}
