package com.xk72.charles.macosx;

/**
 * Shares its singleton with IntegrationFactory.instance, so both entry points return the same
 * object.
 */
public final class IntegrationLocator {

	private static MacOSXIntegration instance;

	/**
	 * Returns true if Mac OS X integration is available.
	 *
	 * @return true if Mac OS X integration is available
	 */
	public static boolean isAvailable() {
		try {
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
		// Locks on IntegrationLocator, not IntegrationFactory, so the two getInstance methods can
		// run at the same time and may create two instances.
		if (IntegrationFactory.instance == null) {
			try {
				IntegrationFactory.instance = (MacOSXIntegration) Class.forName("com.xk72.charles.macosx.gui.MacOSXGUIImpl").newInstance();
			} catch (Throwable t) {
				// ignore
			}

			if (IntegrationFactory.instance == null) {
				try {
					IntegrationFactory.instance = (MacOSXIntegration) Class.forName("com.xk72.charles.macosx.MacOSXImpl").newInstance();
				} catch (Throwable t) {
					throw new RuntimeException(t.getMessage());
				}
			}
		}
		return IntegrationFactory.instance;
	}

}
