/*
 * Runs after the splash window closes and applies the single shared pending update, clearing the
 * pending fields before calling update.
 */
package com.xk72.charles.gui.transaction.frames;

final class DeferredUpdateTask implements Runnable {
	
	private AbstractViewFrame frame;
	
	DeferredUpdateTask(AbstractViewFrame frame) {
	}

	public final void run() {
		// The timer is reset first so that the update below passes the elapsed-time check and is
		// not deferred again.
		AbstractViewFrame.lastUpdateTime = System.currentTimeMillis();
		Object value = AbstractViewFrame.pendingValue;
		AbstractViewFrame frame = AbstractViewFrame.pendingFrame;
		AbstractViewFrame.pendingValue = null;
		AbstractViewFrame.pendingFrame = null;
		frame.update(value);
	}
	
}
