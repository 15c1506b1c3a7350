package com.xk72.charles.gui.lib;

import java.awt.Point;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Dragging over a tab selects it, so the drop goes to that tab's frame.
 */
final class TabDropTargetListener extends DropTargetAdapter {

	private final TabbedDesktopPane pane;

	TabDropTargetListener(TabbedDesktopPane pane) {
		this.pane = pane;
	}

	@Override
	public final void dragOver(DropTargetDragEvent dtde) {
		Point p = dtde.getLocation();
		// Index -1 over empty space, where the selection stays.
		int index = pane.tabbedPane.indexAtLocation(p.x, p.y);
		// Selects only on a change, since dragOver keeps firing while the pointer moves over one
		// tab.
		if (index != -1 && index != pane.tabbedPane.getSelectedIndex())
			pane.tabbedPane.setSelectedIndex(index);
	}

	public final void drop(DropTargetDropEvent dtde) {
		// the pane's TransferHandler imports the drop
	}
}
