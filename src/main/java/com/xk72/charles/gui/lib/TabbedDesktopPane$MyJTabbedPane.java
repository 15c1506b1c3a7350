package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

/**
 * The pane's tabs; a tab's tool tip is the path of the file its frame was saved to.
 */
class TabbedDesktopPane$MyJTabbedPane extends JTabbedPane {

	TabbedDesktopPane$MyJTabbedPane(int placement) {
		super(placement);
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		int index = indexAtLocation(event.getX(), event.getY());
		// No component when the pointer is not over a tab.
		Component c = index != -1 ? getComponentAt(index) : null;
		if (c instanceof SavableJPanel && ((SavableJPanel) c).getFile() != null)
			return ((SavableJPanel) c).getFile().getPath();
		// Tabs without a saved file show the tool tip set on the tab.
		return super.getToolTipText(event);
	}
}
