/*
 * Links the vertical and horizontal scroll bars of two panes, each pair through its own listener,
 * so moving either bar sets the other to the same value.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Scrolls two scroll panes together, both ways and in both directions.
 */
public final class ScrollSync implements AdjustmentListener {

	private final JScrollBar first;
	private final JScrollBar second;
	/**
	 * Set while copying a value, so the adjustment event that the copy fires on the other bar is
	 * ignored instead of echoing back.
	 */
	private boolean updating;

	private ScrollSync(JScrollBar first, JScrollBar second) {
		this.first = first;
		this.second = second;
		first.addAdjustmentListener(this);
		second.addAdjustmentListener(this);
	}

	public static void link(JScrollPane first, JScrollPane second) {
		new ScrollSync(first.getVerticalScrollBar(), second.getVerticalScrollBar());
		new ScrollSync(first.getHorizontalScrollBar(), second.getHorizontalScrollBar());
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (updating)
			return;
		updating = true;
		try {
			(e.getAdjustable() == first ? second : first).setValue(e.getValue());
		} finally {
			updating = false;
		}
	}
}
