/*
 * Drives an external helper executable to capture, change and restore the system proxy settings,
 * and wires macOS application events for window hiding and full screen. enableProxies runs
 * testHelper first, then captures the current settings through loadSavedProxies if none are held,
 * then runs the helper with --enable. restoreProxies pipes the captured lines back to the helper
 * with --restore and clears them only on success. proxyEnabled and savedProxies are the shared
 * state, and every change to proxyEnabled goes through setProxyEnabled so property listeners hear
 * of it. Each helper run drains the output streams before waiting for the exit code.
 */
package com.xk72.charles.macosx;

import com.apple.eawt.Application;
import com.apple.eawt.FullScreenUtilities;
import com.xk72.util.StreamDrainer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.StartupConfiguration;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Implementation of access to some Mac OS X features
 */
public class MacOSXImpl implements MacOSXIntegration {

	/**
	 * Package-visible so FullScreenToggleTask can log through the same logger.
	 */
	static final Logger logger = Logger.getLogger("com.xk72.charles.macosx.MacOSXImpl");

	/**
	 * Chosen once by the static initializer and used by every helper run.
	 */
	private static String helperPath;
	/**
	 * Built from the charles.home system property; if that property is unset, the string begins
	 * with "null".
	 */
	private static final String bundledHelperPath = System.getProperty("charles.home") + "/MacOS/Charles Proxy Settings";
	/**
	 * Relative path, so it resolves against the process working directory.
	 */
	private static final String buildHelperPath = "src/macosx/native/Charles Proxy Settings/build/Charles Proxy Settings";
	private static final String systemHelperPath = "/Applications/Charles.app/Contents/MacOS/Charles Proxy Settings";

	/**
	 * Null until an enable captures the current settings, and null again after a successful
	 * restore; restoreProxies does nothing while null.
	 */
	private List<String> savedProxies;
	/**
	 * Written only through setProxyEnabled so that listeners are notified.
	 */
	private boolean proxyEnabled;
	private boolean helperVerified;

	/**
	 * The event source is the class object, not this instance.
	 */
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(MacOSXImpl.class);

	@Override
	public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public final synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public final boolean isProxyEnabled() {
		return proxyEnabled;
	}

	/**
	 * The old value passed is always the negation of the new one, so the event fires on every
	 * call, even when the state does not change; for example, two failed enables in a row notify
	 * listeners twice with false.
	 */
	private void setProxyEnabled(boolean proxyEnabled) {
		this.proxyEnabled = proxyEnabled;

		propertyChangeSupport.firePropertyChange("proxyEnabled", !proxyEnabled, proxyEnabled);
	}

	/**
	 * IntegrationFactory.isAvailable relies on this to decide whether integration can be used.
	 */
	@Override
	public final boolean isAppAvailable() {
		return Application.getApplication() != null;
	}

	@Override
	public final IntegrationFactory registerAppHiddenListener(AppVisibilityCallback callback) {
		// The listener is wrapped in an IntegrationFactory handle so the caller can give back the
		// same listener object to unregisterAppHiddenListener.
		IntegrationFactory factory = new IntegrationFactory(new AppHiddenListenerImpl(this, callback));
		Application.getApplication().addAppEventListener(factory.getListener());
		return factory;
	}

	@Override
	public final void unregisterAppHiddenListener(IntegrationFactory listener) {
		// Expects the handle returned by registerAppHiddenListener; any other handle holds a
		// different listener, or none at all.
		Application.getApplication().removeAppEventListener(listener.getListener());
	}

	static {
		// Lookup order is the bundled path, then the build output, then the system install. If
		// none of them exists, the bundled path is kept so that testHelper reports it as missing.
		boolean exists = new File(bundledHelperPath).exists();
		if (!exists) {
			if (new File(buildHelperPath).exists()) {
				helperPath = buildHelperPath;
			} else if (new File(systemHelperPath).exists()) {
				helperPath = systemHelperPath;
			} else {
				helperPath = bundledHelperPath;
			}
		} else {
			helperPath = bundledHelperPath;
		}
	}

	/**
	 * Reports whether the helper may change settings. It first checks that the file exists and is
	 * executable, then runs it with --test. Exit 0 means authorized. Exit 1 means not yet
	 * authorized and leads to a prompt. Any other exit code, or an IO or interrupt error, returns
	 * false.
	 */
	private boolean testHelper() {
		if (!new File(helperPath).exists()) {
			CharlesContext.getInstance().error("Automatic Mac OS X Proxy Configuration", "The Charles Proxy Settings application is missing. Please re-install Charles.");
			return false;
		}
		if (!new File(helperPath).canExecute()) {
			CharlesContext.getInstance().error("Automatic Mac OS X Proxy Configuration", "The Charles Proxy Settings application is not executable. Please re-install Charles.");
			return false;
		}

		try {
			String[] args = new String[]{helperPath, "--test"};
			Process process = Runtime.getRuntime().exec(args);
			// Both streams are drained so the helper cannot stall on a full pipe before waitFor
			// returns.
			StreamDrainer.drain(process.getInputStream());
			StreamDrainer.drain(process.getErrorStream());
			int ret = process.waitFor();
			process.destroy();

			if (ret == 1) {
				// not authorized yet

				if (!new File(helperPath).canWrite()) {
					// With exit code 1 on a non-writable helper file, the user is shown this error
					// and no prompt.
					CharlesContext.getInstance().error("Automatic Mac OS X Proxy Configuration", "Charles cannot configure your proxy settings while it is on a read-only volume. Perhaps you are running Charles from the disk image? If so, please copy Charles to the Applications folder and run it again. Otherwise please ensure that Charles is writable by the current user and try again.");
					return false;
				}

				String message = "Charles can automatically configure your Network Settings for use with Charles. This requires that you grant privileges to the Charles Proxy Settings application. You only need to do this once. Would you like to do this now?";
				// options returns the index of the chosen button, so 0 means "Grant Privileges".
				// Returning true lets enableProxies go on to run the helper with --enable.
				int choice = CharlesContext.getInstance().options("Automatic Mac OS X Proxy Configuration", message,
						"Allow automatic Mac OS X proxy configuration", 0, new String[]{"Grant Privileges", "Not Yet"}, "Grant Privileges");
				if (choice == 0) {
					return true;
				} else {
					// Declining also turns off enable-at-startup and saves the configuration, but
					// only when it was on, so the info message is shown at most once.
					if (CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getMacOSXConfiguration().isEnableAtStartup()) {
						CharlesContext.getInstance().info("Automatic Mac OS X Proxy Configuration", "Automatic Mac OS X proxy configuration has now been turned off. You can turn this back on in the Proxy Settings in the Proxy menu.");
						CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getMacOSXConfiguration().setEnableAtStartup(false);
						CharlesContext.getInstance().saveConfig();
					}
					return false;
				}
			}
			if (ret == 0) {
				// authorized
				return true;
			} else {
				// Any exit code other than 0 or 1 is treated as a failure.
				logger.severe("MacOSX.testProxyHelper failed: " + ret);
				return false;
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, e.toString(), e);
			return false;
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, e.toString(), e);
			return false;
		}
	}

	/**
	 * Joins the entries with single spaces. For example, ["a","b"] builds "a b " and the substring
	 * drops the trailing space to give "a b". A null or empty list gives "".
	 */
	private static String joinWithSpaces(List<String> strings) {
		if (strings == null || strings.isEmpty()) return "";

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strings.size(); i++) {
			sb.append(strings.get(i));
			sb.append(' ');
		}
		return sb.substring(0, sb.length() - 1);
	}


	@Override
	public final void enableProxies(int port, int sslPort, List<String> exclusions) {
		// If the helper check fails, the proxy is marked disabled and no setting is touched.
		if (!testHelper()) {
			setProxyEnabled(false);
			return;
		}

		// Settings are captured only while none are saved, so a later enable cannot
		// overwrite them with the proxy's own settings.
		if (savedProxies == null) {
			// If capture fails, the method returns without touching proxyEnabled or calling the
			// helper with --enable.
			if (!loadSavedProxies()) {
				return;
			}
		}
		try {
			// Ports are passed as decimal strings, and all exclusions go in as one space-separated
			// argument.
			String[] args = new String[]{helperPath, "--enable", "" + port, "" + sslPort, joinWithSpaces(withOnePasswordBypass(exclusions))};
			Process process = Runtime.getRuntime().exec(args);
			StreamDrainer.drain(process.getInputStream());
			StreamDrainer.drain(process.getErrorStream());
			int ret = process.waitFor();
			process.destroy();

			if (ret != 0) {
				logger.severe("MacOSX.enableProxies failed: " + ret);
				setProxyEnabled(false);
				return;
			}

			// Reached only on exit 0, which is the only path that marks the proxy enabled.
			setProxyEnabled(true);
		} catch (IOException e) {
			logger.log(Level.WARNING, e.toString(), e);
			setProxyEnabled(false);
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, e.toString(), e);
			setProxyEnabled(false);
		}
	}

	/**
	 * Returns a new list, so the caller's list is never changed. A null argument gives an empty
	 * list before any additions.
	 */
	private List<String> withOnePasswordBypass(List<String> exclusions) {
		List<String> modified = new ArrayList<String>();
		if (exclusions != null) {
			modified.addAll(exclusions);
		}

		// Checks six application bundle paths, three under /Applications and three under the
		// user's home Applications folder.
		boolean onePasswordInstalled =
				(new File("/Applications/1Password 5.app").exists() ||
						new File("/Applications/1Password 4.app").exists() ||
						new File("/Applications/1Password.app").exists() ||
						new File(System.getProperty("user.home") + "/Applications/1Password 5.app").exists() ||
						new File(System.getProperty("user.home") + "/Applications/1Password 4.app").exists() ||
						new File(System.getProperty("user.home") + "/Applications/1Password.app").exists());

		if (onePasswordInstalled) {
			logger.info("Found 1Password, adding proxy bypass rules to avoid interfering with 1Password browser extensions");

			// A fixed set of eleven loopback address:port entries is appended after the caller's
			// exclusions.
			modified.add("127.0.0.1:6258");
			modified.add("127.0.0.1:6263");
			modified.add("127.0.0.1:10191");
			modified.add("127.0.0.1:14821");
			modified.add("127.0.0.1:24861");
			modified.add("127.0.0.1:25007");
			modified.add("127.0.0.1:38151");
			modified.add("127.0.0.1:46360");
			modified.add("127.0.0.1:49801");
			modified.add("127.0.0.1:55730");
			modified.add("127.0.0.1:59483");
		}

		return modified;
	}

	/**
	 * Uses the same six-path check that withOnePasswordBypass performs inline.
	 */
	private static boolean isOnePasswordInstalled() {
		return new File("/Applications/1Password 5.app").exists() ||
				new File("/Applications/1Password 4.app").exists() ||
				new File("/Applications/1Password.app").exists() ||
				new File(System.getProperty("user.home") + "/Applications/1Password 5.app").exists() ||
				new File(System.getProperty("user.home") + "/Applications/1Password 4.app").exists() ||
				new File(System.getProperty("user.home") + "/Applications/1Password.app").exists();
	}

	/**
	 * Runs the helper with no arguments and reads each stdout line as one saved setting. The lines
	 * are stored in savedProxies only on exit 0; on any failure the field keeps its previous value
	 * and false is returned.
	 */
	private boolean loadSavedProxies() {
		List<String> proxies;

		try {
			String[] args = new String[]{helperPath};
			Process process = Runtime.getRuntime().exec(args);
			// Stdout is read to the end before waitFor, so the helper cannot block on a full
			// output pipe.
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StreamDrainer.drain(process.getErrorStream());
			String line;
			proxies = new ArrayList<String>();
			while ((line = reader.readLine()) != null) {
				proxies.add(line);
			}
			reader.close();

			int ret = process.waitFor();
			process.destroy();

			if (ret == 0) {
				this.savedProxies = proxies;
				return true;
			} else {
				logger.severe("MacOSX.saveProxies failed: " + ret);
				return false;
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, e.toString(), e);
			return false;
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, e.toString(), e);
			return false;
		}
	}

	@Override
	public final void restoreProxies() {
		// Does nothing unless settings were captured and the proxy is currently marked enabled.
		if (savedProxies == null) return;
		if (!proxyEnabled) return;

		try {
			String[] args = new String[]{helperPath, "--restore"};
			Process process = Runtime.getRuntime().exec(args);
			StreamDrainer.drain(process.getInputStream());
			StreamDrainer.drain(process.getErrorStream());

			// The saved lines are written back on the helper's stdin in the order they were read,
			// and closing the writer signals the end of input.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(process.getOutputStream()));
			Iterator<String> i = savedProxies.iterator();
			while (i.hasNext()) {
				writer.println(i.next());
			}
			writer.close();

			int ret;
			// On failure, savedProxies and proxyEnabled are left as they were, so a later call can
			// try the restore again.
			if ((ret = process.waitFor()) != 0) {
				logger.severe("MacOSX.restoreProxies failed: " + ret);
			} else {
				// Clearing the saved settings lets the next enableProxies capture fresh ones.
				savedProxies = null;
				setProxyEnabled(false);
			}
			process.destroy();
		} catch (IOException e) {
			logger.log(Level.WARNING, e.toString(), e);
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, e.toString(), e);
		}
	}

	@Override
	public final void setupFullScreen(Window window, StartupConfiguration startupConfiguration) {
		// Any failure, such as full-screen classes missing at runtime, is logged and the window is
		// left as it is.
		try {
			FullScreenUtilities.setWindowCanFullScreen(window, true);
			FullScreenUtilities.addFullScreenListenerTo(window, new FullScreenConfigListener(this, startupConfiguration));
			if (startupConfiguration.isFullscreen()) {
				// toggle fullscreen later on the event dispatch thread
				SwingUtilities.invokeLater(new FullScreenToggleTask(this, window));
			}
		} catch (Throwable t) {
			logger.log(Level.WARNING, "Failed to enable fullscreen mode", t);
		}
	}

	@Override
	public final Action createToggleFullScreenAction(final Window window) {
		// The action calls the reflective toggle each time it fires; it keeps no state of its own.
		return new AbstractAction("Toggle Full Screen") {
			public void actionPerformed(ActionEvent actionEvent) {
				toggleFullScreen(window);
			}
		};
	}

	/**
	 * The method is looked up by reflection, so an Application class without it fails at call time
	 * with a logged warning instead of failing to link.
	 */
	private static void toggleFullScreen(Window window) {
		try {
			// orange-extensions' Application lacks this method; the macOS runtime's own has it
			Application.class.getMethod("requestToggleFullScreen", Window.class).invoke(Application.getApplication(), window);
		} catch (Throwable t) {
			logger.log(Level.WARNING, "Failed to toggle fullscreen mode", t);
		}
	}

}
