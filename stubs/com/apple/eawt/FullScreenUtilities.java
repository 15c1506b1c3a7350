// Stands in for com.apple.eawt.FullScreenUtilities of the macOS Java runtime (no library serves it).
// Only macOS has a full screen mode for windows; here the mark and the listeners are kept on the
// window's root pane, for whatever shows the window full screen.
package com.apple.eawt;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

public final class FullScreenUtilities {

	public static void setWindowCanFullScreen(Window window, boolean canFullScreen) {
		((RootPaneContainer) window).getRootPane().putClientProperty("apple.awt.fullscreenable", canFullScreen);
	}

	@SuppressWarnings("unchecked")
	public static void addFullScreenListenerTo(Window window, FullScreenListener listener) {
		JRootPane rootPane = ((RootPaneContainer) window).getRootPane();
		List<FullScreenListener> listeners = (List<FullScreenListener>) rootPane.getClientProperty(FullScreenListener.class);
		if (listeners == null) {
			listeners = new ArrayList<FullScreenListener>();
			rootPane.putClientProperty(FullScreenListener.class, listeners);
		}
		listeners.add(listener);
	}
}
