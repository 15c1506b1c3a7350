// Stands in for the macOS preferences reader of the Quaqua look and feel (no library serves Quaqua):
// asks the system's "defaults" command. Where the preferences file does not exist (off macOS) there
// is no value.
package ch.randelshofer.quaqua.osx;

import java.io.File;
import java.io.IOException;

public final class OSXPreferences {

	public static final File GLOBAL_PREFERENCES = new File(System.getProperty("user.home"), "Library/Preferences/.GlobalPreferences.plist");

	/**
	 * @return the value of the key, null if the file or the key is missing
	 */
	public static String getString(File file, String key) {
		if (!file.exists()) {
			return null;
		}
		try {
			Process process = new ProcessBuilder("defaults", "read", file.getPath().replaceFirst("\\.plist$", ""), key)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String value = new String(process.getInputStream().readAllBytes()).trim();
			return process.waitFor() == 0 ? value : null;
		} catch (IOException | InterruptedException e) {
			return null;
		}
	}
}
