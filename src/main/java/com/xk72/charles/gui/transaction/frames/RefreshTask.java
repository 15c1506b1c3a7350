package com.xk72.charles.gui.transaction.frames;

import javax.swing.SwingUtilities;

/**
 * Task to update relevant data on model node changed event.  If another change arrives
 * while refreshing, the task schedules itself again.
 */
final class RefreshTask implements Runnable {
	
	private AbstractModelViewFrame frame;
	
	RefreshTask(AbstractModelViewFrame frame) {
		this.frame = frame;
	}
	
	/**
	 * The flags are set under the lock, but refresh() runs without it, so model events on other
	 * threads are not blocked while the view redraws.
	 */
	public final void run() {
		synchronized (frame) {
			frame.loading = true;
			frame.pendingRefresh = false;
		}
		frame.refresh();
		synchronized (frame) {
			frame.loading = false;
			frame.refreshScheduled = false;
			// A change arrived during refresh(). refreshScheduled stays true and the same task is
			// queued again.
			if (frame.pendingRefresh) {
				frame.refreshScheduled = true;
				SwingUtilities.invokeLater(this);
			}
		}
	}
	
}
