/*
 * When a component is added, if it already has a tab and is a BaseFrame, its tab takes the frame's
 * title; removals need nothing.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JTabbedPane;

/**
 * Gives a frame's new tab the frame's title.
 */
final class TabContainerListener implements ContainerListener {

	private final TabbedDesktopPane pane;
	private final JTabbedPane tabbedPane;

	TabContainerListener(TabbedDesktopPane pane, JTabbedPane tabbedPane) {
		this.pane = pane;
		this.tabbedPane = tabbedPane;
	}

	public final void componentAdded(ContainerEvent e) {
		int index = tabbedPane.indexOfComponent(e.getChild());
		// An index of -1 means the child has no tab in this tabbed pane, so no title is set.
		if (index != -1 && e.getChild() instanceof BaseFrame)
			tabbedPane.setTitleAt(index, ((BaseFrame) e.getChild()).getTitle());
	}

	public final void componentRemoved(ContainerEvent e) {
	}
}
