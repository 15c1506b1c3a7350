/*
 * Adapts macOS application hide and unhide events to an AppVisibilityCallback, calling onAppHidden
 * or onAppUnhidden for each event. MacOSXImpl.registerAppHiddenListener creates and registers
 * instances.
 */
package com.xk72.charles.macosx;

import com.apple.eawt.AppEvent;
import com.apple.eawt.AppHiddenListener;

final class AppHiddenListenerImpl implements AppHiddenListener {

	private MacOSXImpl owner;
	private AppVisibilityCallback callback;

	AppHiddenListenerImpl(MacOSXImpl owner, AppVisibilityCallback callback) {
		this.callback = callback;
	}

	public final void appHidden(AppEvent.AppHiddenEvent appHiddenEvent) {
		this.callback.onAppHidden();
	}

	public final void appUnhidden(AppEvent.AppHiddenEvent appHiddenEvent) {
		this.callback.onAppUnhidden();
	}
}
