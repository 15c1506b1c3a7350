/*
 * Checks both press and release for the popup trigger, since platforms raise it on different ones,
 * and opens the close menu for the tab under the mouse at that point.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The popup trigger on a tab opens the close menu for that tab's frame.
 */
final class TabMouseListener extends MouseAdapter {

	private final TabbedDesktopPane pane;

	TabMouseListener(TabbedDesktopPane pane) {
		this.pane = pane;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		int index = pane.tabbedPane.indexAtLocation(e.getX(), e.getY());
		if (e.isPopupTrigger() && index != -1) {
			// Every tab component is taken to be a BaseFrame here.
			BaseFrame frame = (BaseFrame) pane.tabbedPane.getComponentAt(index);
			new TabbedDesktopPane$TabPopupMenu(pane, frame).show(pane.tabbedPane, e.getX(), e.getY());
		}
	}
}
