package com.xk72.charles.macosx;

import com.apple.eawt.AppEventListener;

public class IntegrationFactory {

	static MacOSXIntegration instance;

	private AppEventListener listener;

	/**
	 * Instances built this way act as handles for a registered app event listener.
	 */
	IntegrationFactory(AppEventListener listener) {
		this.listener = listener;
	}

	final AppEventListener getListener() {
		return listener;
	}

	public IntegrationFactory() {
	}

	/**
	 * Returns true if Mac OS X integration is available.
	 *
	 * @return true if Mac OS X integration is available
	 */
	public static boolean isAvailable() {
		try {
			// Loading the class first means a missing Apple API or class makes this return false
			// instead of throwing.
			Class.forName("com.xk72.charles.macosx.MacOSXImpl");
			return IntegrationFactory.getInstance().isAppAvailable();
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Obtain a reference to the MacOSXIntegration instance.
	 * <p/>
	 * Tries the GUI implementation first and falls back to the plain implementation.
	 *
	 * @return instance to the MacOSXIntegration
	 */
	public static synchronized MacOSXIntegration getInstance() {
		// Created once and shared; synchronized so concurrent callers get the same instance.
		if (instance == null) {
			try {
				// The GUI implementation is optional, and any failure to load it falls through to
				// MacOSXImpl.
				instance = (MacOSXIntegration) Class.forName("com.xk72.charles.macosx.gui.MacOSXGUIImpl").newInstance();
			} catch (Throwable t) {
				// ignore
			}

			if (instance == null) {
				try {
					instance = (MacOSXIntegration) Class.forName("com.xk72.charles.macosx.MacOSXImpl").newInstance();
				} catch (Throwable t) {
					// Only the message is kept; the original cause and its stack trace are
					// dropped.
					throw new RuntimeException(t.getMessage());
				}
			}
		}
		return instance;
	}

}
