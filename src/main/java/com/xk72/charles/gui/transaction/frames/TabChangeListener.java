/*
 * Refreshes the frame when the selected tab changes, because showNodes fills only the selected
 * tab.
 */
package com.xk72.charles.gui.transaction.frames;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {
	
	private AbstractTabbedModelViewFrame frame;
	
	TabChangeListener(AbstractTabbedModelViewFrame frame) {
		this.frame = frame;
	}

	/**
	 * Refresh the frame when the selected tab changes.
	 */
	public final void stateChanged(ChangeEvent changeEvent) {
		frame.refresh();
	}
	
}
