package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The tab the user picks becomes the pane's selected frame.
 */
final class TabChangeListener implements ChangeListener {

	private final TabbedDesktopPane pane;

	TabChangeListener(TabbedDesktopPane pane) {
		this.pane = pane;
	}

	public final void stateChanged(ChangeEvent e) {
		// A selected component that is not one of the frames gives index -1.
		pane.setSelectedIndex(pane.getFrames().indexOf(pane.tabbedPane.getSelectedComponent()));
	}
}
