/*
 * Connects TransactionTabs to the frame, so that any change to its set of tabs triggers refresh
 * and redraws the current transaction.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.transaction.TransactionTabs;

import javax.swing.JTabbedPane;

final class TransactionViewerTabs extends TransactionTabs {
	
	private TransactionViewFrame frame;

	TransactionViewerTabs(TransactionViewFrame frame, JTabbedPane tabbedPane) {
		super(tabbedPane);
		this.frame = frame;
	}

	@Override
	protected final void onTabsChanged() {
		this.frame.refresh();
	}

}
