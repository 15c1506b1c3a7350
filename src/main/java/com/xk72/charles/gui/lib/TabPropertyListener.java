package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Watches the pane's frames: a frame that closes is removed, a new title is shown on its tab.
 */
final class TabPropertyListener implements PropertyChangeListener {

	private final TabbedDesktopPane pane;

	TabPropertyListener(TabbedDesktopPane pane) {
		this.pane = pane;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		// The listener goes on frames only, so the source must be a BaseFrame.
		BaseFrame frame = (BaseFrame) evt.getSource();
		// Only a change to closed removes the frame; reopening does nothing.
		if ("closed".equals(evt.getPropertyName()) && Boolean.TRUE.equals(evt.getNewValue())) {
			pane.removeFrame(frame);
		} else if ("title".equals(evt.getPropertyName())) {
			int index = pane.tabbedPane.indexOfComponent(frame.getComponent());
			// Index -1 once the frame is no longer a tab.
			if (index != -1)
				pane.tabbedPane.setTitleAt(index, frame.getTitle());
		}
	}
}
