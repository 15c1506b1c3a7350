/*
 * Holds the value a view frame shows and routes each new value through update, which detaches the
 * old value, then stores and displays the new one. If the licence check fails and more time than
 * the set interval has passed since lastUpdateTime, the update is deferred behind a splash window.
 * DeferredUpdateTask later applies the latest pending value and restarts the timer. The pending
 * value, pending frame and timer are static, so all frames share one deferred update.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.LicenceChecker;
import com.xk72.charles.gui.SplashWindow;
import com.xk72.charles.gui.lib.ActionSwitchable;
import com.xk72.charles.gui.lib.ActionSwitchboard;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.navigation.Navigable;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

public abstract class AbstractViewFrame implements ActionSwitchable {
	
	private static final long REFRESH_INTERVAL_MILLIS = 240320L;
	
	/**
	 * Non-null while a splash is open. Updates made meanwhile only replace this value and
	 * pendingFrame.
	 */
	static Object pendingValue;
	static AbstractViewFrame pendingFrame;
	
	static long lastUpdateTime = System.currentTimeMillis();
	
	protected Navigable session;
	
	private Object currentValue;
	private Object previousValue;
	
	public AbstractViewFrame(Navigable session) {
		this.session = session;
	}
	
	public abstract Component getComponent();
	
	public abstract boolean accepts(Object value);
	
	/**
	 * Re-running update on the same value re-binds model listeners and redraws. Tab changes, model
	 * events and Revert all use this path.
	 */
	public final void refresh() {
		if (currentValue != null)
			update(currentValue);
	}
	
	public final void update(Object value) {
		// Tell the old value to stop listening
		if (currentValue != null) {
			previousValue = currentValue;
			// Subclasses override setValue, so passing null here drops the listeners on the old
			// value.
			setValue(null);
		}
		// lastUpdateTime starts at class load. While the elapsed time stays within the constant's
		// milliseconds, or when registered, the value is shown at once; otherwise it falls through
		// to the splash path.
		if (LicenceChecker.isRegistered() || System.currentTimeMillis() - lastUpdateTime <= REFRESH_INTERVAL_MILLIS) {
			setValue(value);
			display(value);
			return;
		}
		// Show the splash window first; the update is done afterwards with the latest pending value
		if (pendingValue == null) {
			// Only the first deferred update opens the splash. If three updates arrive while it is
			// open, the third value and its frame are the ones applied.
			pendingValue = value;
			pendingFrame = this;
			Window dialogParent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
			SplashWindow.show(dialogParent, new DeferredUpdateTask(this));
		}
		else {
			pendingValue = value;
			pendingFrame = this;
		}
	}
	
	protected void setValue(Object value) {
		currentValue = value;
	}
	
	public final Object getValue() {
		return currentValue;
	}
	
	private Object getPreviousValue() {
		return previousValue;
	}
	
	protected abstract void display(Object value);
	
	public void clear() {
		if (currentValue != null)
			setValue(null);
		this.previousValue = null;
	}
	
	public boolean canClose() {
		return true;
	}
	
	private static void reportError(String userObject) {
		CharlesContext.getInstance().error(userObject);
	}
	
	@Override
	public void switchActions(final ActionSwitchboard actionSwitchboard) {
		// This frame's items go into the switchboard's "view" menu.
		addMenuItems(actionSwitchboard.getMenu("view"));
	}
	
	protected abstract void addMenuItems(SwitchingMenu menu);
	
}
