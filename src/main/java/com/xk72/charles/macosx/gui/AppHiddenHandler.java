/*
 * Mirrors macOS hide and unhide events into the owner's hidden flag, which MacOSXGUIImpl.isHidden
 * then reports.
 */
package com.xk72.charles.macosx.gui;

import com.apple.eawt.AppEvent.AppHiddenEvent;
import com.apple.eawt.AppHiddenListener;

final class AppHiddenHandler implements AppHiddenListener {

	private MacOSXGUIImpl owner;

	AppHiddenHandler(MacOSXGUIImpl owner_) {
		owner = owner_;
	}

	public final void appUnhidden(AppHiddenEvent event) {
		owner.hidden = false;
	}

	public final void appHidden(AppHiddenEvent event) {
		owner.hidden = true;
	}

}
