/*
 * Points a browser at this proxy through an add-on that reads a port file in each profile.
 * Profiles come from a configured path, or from the default browser directory through profiles.ini
 * or a scan for directories that look like profiles. A profile has the add-on when its extensions
 * folder holds the add-on id as a directory or an .xpi file. enableFirefoxProxy writes the ports
 * and whitelist to every such profile, or offers to install the add-on first. The outcome goes
 * into the shared enabled flag, announced through property-change events and watched by
 * ExtensionMonitor.
 */
package com.xk72.charles.mozilla;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.nativesupport.NativeLibrary;
import com.xk72.charles.nativesupport.NativeUtils;
import com.xk72.util.BrowserLauncher;
import com.xk72.util.ResourceCache;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MozillaProxySettings {
	private static final Logger logger = Logger
			.getLogger("com.xk72.charles.mozilla.MozillaProxySettings");
	private static final String EXTENSION_URL = "http://www.proxyvendor.example/addon.xpi";
	/**
	 * Key recorded in the user interface configuration once the missing add-on prompt has been
	 * shown, so automatic calls do not ask again.
	 */
	private static final String EXTENSION_WARNED_KEY = "mozilla.extension";
	/**
	 * Directory or .xpi base name under a profile's extensions folder that marks the add-on as
	 * installed.
	 */
	private static final String EXTENSION_ID = "{3e9a3920-1b27-11da-8cd6-0800200c9a66}";
	/**
	 * Package-visible so ExtensionMonitor can reset it when the port files disappear.
	 */
	static boolean enabled = false;
	static PropertyChangeSupport changeSupport = new PropertyChangeSupport(MozillaProxySettings.class);
	/**
	 * The running monitor thread or null, guarded by the class lock in startMonitor and
	 * clearMonitor.
	 */
	private static ExtensionMonitor monitor;

	public static void enableFirefoxProxy(int httpPort, int sslPort, List<String> whiteListIPs,
	                                      boolean tryToInstall) {
		// tryToInstall separates an explicit request, which reports problems and always prompts,
		// from an automatic call, which stays silent once the user has been warned.
		boolean hasProfile = hasFirefoxProfile();
		if (!hasProfile) {
			if (tryToInstall) {
				CharlesContext.getInstance().info("Mozilla Firefox Proxy Configuration",
				                                  "Charles cannot find your installation of Mozilla Firefox.\n" +
				                                  "If you do have Firefox installed, check the Firefox " +
				                                  "profile path in Proxy Settings in Charles.");
			}
			return;
		}
		boolean hasExtension = hasExtensionInstalled();
		if (!hasExtension) {
			// Without the add-on, an automatic call gives up silently if the user has already been
			// asked once.
			if (!tryToInstall && CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration()
					.alreadyWarned(EXTENSION_WARNED_KEY)) {
				return;
			}
			int answer = CharlesContext.getInstance().options("Mozilla Firefox Proxy Configuration",
			                                                  "The Charles Autoconfiguration Add-on for Firefox is not " +
			                                                  "installed. This add-on is required for Charles to automatically configure" +
			                                                  " Firefox to use Charles as its proxy.\n" +
			                                                  "\n" +
			                                                  "If it is installed, please check the Firefox profile path in " +
			                                                  "the Proxy Settings in Charles.",
			                                                  "Charles Autoconfiguration Add-on for Firefox is not " +
			                                                  "installed",
			                                                  2,
			                                                  new String[]{"Install", "Cancel"},
			                                                  "Install");
			// Records the prompt as shown whatever the answer, and marks the proxy disabled
			// because no port file was written.
			CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration()
					.changeWarned(EXTENSION_WARNED_KEY, true);
			CharlesContext.getInstance().saveConfig();
			enabled = false;
			// Old and new values are fixed literals, so listeners are notified even if the flag
			// was already false.
			changeSupport.firePropertyChange("enabled", true, false);
			// Index 0 is the Install button. After installing, the recursive call with
			// tryToInstall false finds the new add-on directory and writes the port files; if it
			// still finds none, the warning just recorded makes it return without asking again.
			if (answer == 0) {
				try {
					installExtension();
					CharlesContext.getInstance()
							.info("Mozilla Firefox Proxy Configuration",
							      "The Charles Autoconfiguration Add-on for Firefox was successfully installed. " +
							      "Please restart Firefox to activate.");
					enableFirefoxProxy(httpPort, sslPort, whiteListIPs, false);
				} catch (MozillaProxyAddOnException e) {
					CharlesContext.getInstance()
							.error("Mozilla Firefox Proxy Configuration",
							       "Failed to install the Charles Autoconfiguration Add-on for Firefox (" +
							       e.getMessage() + "). Please download and install the add-on manually.");
					// Opens the add-on download page so the user can install it by hand.
					BrowserLauncher.openURL(EXTENSION_URL);
				}
			}
			return;
		} else {
			try {
				File[] extensionFiles = getExtensionFiles();
				if (extensionFiles == null) {
					throw new IOException("Cannot find installed Firefox extension");
				}
				for (File extensionFile : extensionFiles) {
					// Each port file holds two lines: ports 8888 and 8443 with whitelist [a, b]
					// give "8888 8443" then "a,b". A null or empty whitelist leaves the second
					// line empty.
					PrintWriter writer = new PrintWriter(new FileWriter(extensionFile));
					writer.println(httpPort + " " + sslPort);
					writer.println(joinWithCommas(whiteListIPs));
					writer.close();
				}
				enabled = true;
				changeSupport.firePropertyChange("enabled", false, true);
				// Starts the monitor only after every port file was written.
				startMonitor();
			} catch (IOException e) {
				// Any write failure marks the settings disabled and notifies listeners.
				logger.log(Level.WARNING, "MozillaProxySettings failed: " + e, e);
				enabled = false;
				changeSupport.firePropertyChange("enabled", true, false);
			}
		}
	}

	/**
	 * Synchronized with clearMonitor so only one monitor thread exists at a time; once it exits
	 * and clears the field, the next successful enable starts a new one.
	 */
	private static synchronized void startMonitor() {
		if (monitor == null) {
			monitor = new ExtensionMonitor();
			monitor.start();
		}
	}

	public static synchronized void clearMonitor() {
		monitor = null;
	}

	/**
	 * Appends a comma after each entry and then trims the last one, so [a, b] becomes "a,b"; null
	 * or empty gives "".
	 */
	private static String joinWithCommas(List<String> whiteListIPs) {
		if (whiteListIPs == null || whiteListIPs.isEmpty()) {
			return "";
		}
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < whiteListIPs.size(); i++) {
			joined.append(whiteListIPs.get(i));
			joined.append(',');
		}
		return joined.substring(0, joined.length() - 1);
	}

	/**
	 * Does nothing unless enabled; otherwise removes the port file from every profile that has the
	 * add-on. The monitor keeps running but skips its check while the flag is false.
	 */
	public static void disableFirefoxProxy() {
		if (enabled) {
			File[] extensionFiles = getExtensionFiles();
			if (extensionFiles != null) {
				for (File extensionFile : extensionFiles) {
					extensionFile.delete();
				}
			}
			enabled = false;
			changeSupport.firePropertyChange("enabled", true, false);
		}
	}

	/**
	 * One charles_port file per profile that has the add-on, in the same order. When none is found
	 * the result is null rather than an empty array.
	 */
	static File[] getExtensionFiles() {
		File[] dirs = findInstalledExtensions();
		if (dirs != null) {
			File[] files = new File[dirs.length];
			for (int i = 0; i < dirs.length; i++) {
				files[i] = new File(dirs[i], "charles_port");
			}
			return files;
		}
		return null;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}


	private static synchronized void addNamedPropertyChangeListener(String name,
	                                                                PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(name, listener);
	}

	/**
	 * A configured profile path counts even if it does not exist; only the default directory
	 * lookup checks the file system.
	 */
	private static boolean hasFirefoxProfile() {
		ProxyConfiguration proxyConfig = CharlesContext.getInstance().getConfiguration()
				.getProxyConfiguration();
		if (proxyConfig.getFirefoxProfilePath() != null) {
			return true;
		}
		File firefoxDir = findFirefoxDirectory();
		if (firefoxDir != null) {
			return true;
		}
		return false;
	}

	private static boolean hasExtensionInstalled() {
		File[] dirs = findInstalledExtensions();
		if (dirs != null) {
			return true;
		}
		return false;
	}

	/**
	 * Tests a candidate directory by the rules findProfiles applies to a configured path.
	 */
	public static boolean hasProfiles(File customProfileDir) {
		File[] profiles = findProfilesIn(customProfileDir);
		if (profiles != null) {
			return true;
		}
		return false;
	}

	/**
	 * Collects the profile directory rather than the extension directory, so getExtensionFiles can
	 * put the port file directly in the profile.
	 */
	private static File[] findInstalledExtensions() {
		File[] profileDirs = findProfiles();
		if (profileDirs == null) {
			return null;
		}
		List<File> installedExtensionDirs = new ArrayList<File>(profileDirs.length);
		for (File parentProfileDir : profileDirs) {
			File profileDir = parentProfileDir;
			// A profile is skipped when it or its extensions folder is not a directory. The add-on
			// counts as present if extensions/<id> is a directory or extensions/<id>.xpi exists.
			if (profileDir.exists() && profileDir.isDirectory()) {
				File extensionsDir = new File(profileDir, "extensions");
				if (!extensionsDir.exists() || !extensionsDir.isDirectory()) {
					continue;
				}
				File charlesDir = new File(extensionsDir, EXTENSION_ID);
				if (charlesDir.exists() && charlesDir.isDirectory()) {
					installedExtensionDirs.add(parentProfileDir);
					continue;
				}
				File charlesFile = new File(extensionsDir, EXTENSION_ID + ".xpi");
				if (!charlesFile.exists()) {
					continue;
				}
				installedExtensionDirs.add(parentProfileDir);
			}
		}
		// An empty result becomes null, matching the other lookups.
		if (installedExtensionDirs.isEmpty()) {
			return null;
		}
		return installedExtensionDirs
				.toArray(new File[installedExtensionDirs.size()]);
	}

	/**
	 * A configured path takes precedence and replaces the default lookup entirely. Otherwise a
	 * readable profiles.ini wins, and its null result is returned without a fallback scan. Without
	 * that file, the code keeps the children of Profiles, or of the browser directory itself when
	 * Profiles is absent, that look like profiles.
	 */
	private static File[] findProfiles() {
		ProxyConfiguration proxyConfig = CharlesContext.getInstance().getConfiguration()
				.getProxyConfiguration();
		if (proxyConfig.getFirefoxProfilePath() != null) {
			return findProfilesIn(new File(proxyConfig.getFirefoxProfilePath()));
		}
		File defaultFirefoxDir = findFirefoxDirectory();
		if (defaultFirefoxDir != null) {
			File profilesIniFile = new File(defaultFirefoxDir, "profiles.ini");
			if (profilesIniFile.exists() && profilesIniFile.canRead()) {
				return readProfilesIni(defaultFirefoxDir, profilesIniFile);
			}
			File profilesDir = new File(defaultFirefoxDir, "Profiles");
			File[] children = profilesDir.exists()
			                  ? profilesDir.listFiles(new ProfileFilter())
			                  : defaultFirefoxDir.listFiles(new ProfileFilter());
			if (children != null && children.length > 0) {
				return children;
			}
		}
		return null;
	}

	/**
	 * Same default lookup as findProfiles, ignoring any configured profile path.
	 */
	private static File[] findDefaultProfiles() {
		File firefoxDir = findFirefoxDirectory();
		if (firefoxDir == null) {
			return null;
		}
		File profilesIniFile = new File(firefoxDir, "profiles.ini");
		if (profilesIniFile.exists() && profilesIniFile.canRead()) {
			return readProfilesIni(firefoxDir, profilesIniFile);
		}
		File profilesDir = new File(firefoxDir, "Profiles");
		File[] children = profilesDir.exists()
		                  ? profilesDir.listFiles(new ProfileFilter())
		                  : firefoxDir.listFiles(new ProfileFilter());
		if (children != null && children.length > 0) {
			return children;
		}
		return null;
	}

	/**
	 * A path that is itself a profile is returned alone. Otherwise the result is its immediate
	 * children that look like profiles, or null when there are none or the path does not exist.
	 */
	private static File[] findProfilesIn(File profileParentDir) {
		if (!profileParentDir.exists()) {
			return null;
		}
		File[] children;
		if (isProfileDir(profileParentDir)) {
			children = new File[1];
			children[0] = profileParentDir;
		} else {
			children = profileParentDir.listFiles(new ProfileFilter());
		}
		if (children != null && children.length > 0) {
			return children;
		}
		return null;
	}

	/**
	 * Parses key=value lines without trimming and ignores section headers. An IsRelative line
	 * applies to every Path line after it until the next IsRelative, so "IsRelative=1" then
	 * "Path=Profiles/x" resolves under the browser directory, while IsRelative=0 takes the path as
	 * is. Entries that fail isProfileDir are dropped, and a read error is logged and gives null.
	 */
	private static File[] readProfilesIni(File defaultFirefoxDir, File profilesIniFile) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(profilesIniFile));
			String line = reader.readLine();
			boolean relativeProfile = false;
			List<File> foundProfiles = new ArrayList<File>();
			while (line != null) {
				int equalsPos = line.indexOf("=");
				if (equalsPos != -1) {
					String key = line.substring(0, equalsPos);
					String value = line.substring(equalsPos + 1);
					if (key.equals("IsRelative")) {
						relativeProfile = value.equals("1");
					} else if (key.equals("Path")) {
						File profileDir = relativeProfile
						                  ? new File(defaultFirefoxDir, value)
						                  : new File(value);
						if (isProfileDir(profileDir)) {
							foundProfiles.add(profileDir);
						}
					}
				}
				line = reader.readLine();
			}
			reader.close();
			if (foundProfiles.isEmpty()) {
				return null;
			}
			File[] profiles = new File[foundProfiles.size()];
			foundProfiles.toArray(profiles);
			return profiles;
		} catch (IOException e) {
			logger.log(Level.WARNING, e.toString(), e);
		}
		return null;
	}

	/**
	 * Returns the first existing candidate. On Windows, APPDATA comes from System.getenv, from a
	 * native lookup if that throws, and from user.home plus Application Data if it is unset. The
	 * user.home paths below are tried on every platform, including Windows when its candidate is
	 * missing.
	 */
	private static File findFirefoxDirectory() {
		if (NativeLibrary.isWindows()) {
			String appDataPath;
			try {
				appDataPath = System.getenv("APPDATA");
			} catch (Throwable t) {
				appDataPath = NativeUtils.getEnvironmentVariable("APPDATA");
			}
			if (appDataPath == null) {
				appDataPath = System.getProperty("user.home") + "\\Application Data";
			}
			File firefoxDir = new File(appDataPath + "\\Mozilla\\Firefox");
			if (firefoxDir.exists()) {
				return firefoxDir;
			}
		}
		File firefoxDir = new File(System.getProperty("user.home") +
		                           "/Library/Application Support/Firefox");
		if (firefoxDir.exists()) {
			return firefoxDir;
		}
		firefoxDir = new File(System.getProperty("user.home") + "/Library/Mozilla/Firefox");
		if (firefoxDir.exists()) {
			return firefoxDir;
		}
		firefoxDir = new File(System.getProperty("user.home") + "/.mozilla/firefox");
		if (firefoxDir.exists()) {
			return firefoxDir;
		}
		return null;
	}

	/**
	 * Single-profile form of the add-on test in findInstalledExtensions.
	 */
	private static boolean hasExtension(File profileDir) {
		if (profileDir.exists() && profileDir.isDirectory()) {
			File extensionsDir = new File(profileDir, "extensions");
			if (extensionsDir.exists() && extensionsDir.isDirectory()) {
				File charlesDir = new File(extensionsDir, EXTENSION_ID);
				if (charlesDir.exists() && charlesDir.isDirectory()) {
					return true;
				}
				File charlesFile = new File(extensionsDir, EXTENSION_ID + ".xpi");
				if (charlesFile.exists()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A directory counts as a profile when it has an extensions directory or an extensions.ini
	 * file; ProfileFilter and readProfilesIni both rely on this test.
	 */
	static boolean isProfileDir(File profileDir) {
		if (profileDir.exists() && profileDir.isDirectory()) {
			File extensionsDir = new File(profileDir, "extensions");
			if (extensionsDir.exists() && extensionsDir.isDirectory()) {
				return true;
			}
			File extensionsFile = new File(profileDir, "extensions.ini");
			if (extensionsFile.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Installs into every profile found and succeeds if at least one profile accepts the add-on;
	 * it fails only when no profile is found or none accepts it.
	 */
	public static void installExtension() throws MozillaProxyAddOnException {
		File[] profileDirs = findProfiles();
		if (profileDirs == null) {
			throw new MozillaProxyAddOnException("Cannot find Mozilla Firefox profile directory");
		}
		if (profileDirs.length == 0) {
			throw new MozillaProxyAddOnException("Cannot find any active Mozilla Firefox " +
			                                     "profiles. Please run Firefox and try again.");
		}
		boolean atLeastOneSuccess = false;
		for (int i = 0; i < profileDirs.length; i++) {
			boolean success = installIntoProfile(profileDirs[i]);
			if (success) {
				atLeastOneSuccess = true;
			}
		}
		if (!atLeastOneSuccess) {
			throw new MozillaProxyAddOnException("Cannot install the Charles add-on into any Mozilla Firefox profiles.");
		}
	}

	public static void openDownloadPage() {
		BrowserLauncher.openURL(EXTENSION_URL);
	}

	/**
	 * Creates the extensions folder if needed and extracts the bundled /charles.xpi resource into
	 * a directory named by the add-on id, the directory form findInstalledExtensions looks for.
	 * Returns false when the profile or extensions folder is not a directory or extraction throws.
	 */
	private static boolean installIntoProfile(File profileDir) {
		if (profileDir.exists() && profileDir.isDirectory()) {
			File extensionsDir = new File(profileDir, "extensions");
			if (!extensionsDir.exists()) {
				extensionsDir.mkdir();
			}
			if (extensionsDir.exists() && extensionsDir.isDirectory()) {
				File charlesXpi = new File(extensionsDir, EXTENSION_ID);
				charlesXpi.mkdir();
				try {
					ResourceCache.extract(MozillaProxySettings.class.getResourceAsStream("/charles.xpi"),
					                    charlesXpi);
				} catch (IOException e) {
					logger.log(Level.WARNING, e.toString(), e);
					return false;
				}
				return true;
			}
		}
		return false;
	}
}
