/*
 * Contract between the application and its macOS support: discovering whether the platform
 * application is available, enabling and restoring system proxies, watching proxy state through
 * property listeners, full-screen setup and toggling, and app hide listeners.
 */
package com.xk72.charles.macosx;

import com.xk72.charles.config.StartupConfiguration;

import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;

/**
 * Mac OS X integration.
 * <p/>
 * See IntegrationFactory for how to discover a MacOSXIntegration implementation.
 */
public interface MacOSXIntegration {

	boolean isAppAvailable();

	void enableProxies(int port, int sslPort, List<String> exclusions);

	void restoreProxies();

	boolean isProxyEnabled();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	void setupFullScreen(Window parent, StartupConfiguration startupConfiguration);

	Action createToggleFullScreenAction(Window parent);

	/**
	 * The returned handle must be kept and later passed to unregisterAppHiddenListener to remove
	 * that listener.
	 */
	IntegrationFactory registerAppHiddenListener(AppVisibilityCallback callback);

	void unregisterAppHiddenListener(IntegrationFactory listener);

}
