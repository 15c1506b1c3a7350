/*
 * Daemon thread that, once a second while the proxy settings are enabled, checks whether any port
 * file captured at construction still exists, and if none does, marks them disabled and notifies
 * listeners. An interrupt ends the loop, and the finally block clears the shared monitor field so
 * a new monitor can start.
 */
package com.xk72.charles.mozilla;

import java.io.File;

public final class ExtensionMonitor extends Thread {

	private final File[] extensionFiles;

	public ExtensionMonitor() {
		super("MozillaProxySettings Monitor");
		setPriority(MIN_PRIORITY);
		setDaemon(true);
		this.extensionFiles = MozillaProxySettings.getExtensionFiles();
	}

	@Override
	public final void run() {
		try {
			while (true) {
				if (MozillaProxySettings.enabled) {
					boolean exists = false;

					// One surviving port file in any profile is enough to stay enabled.
					for (File extensionFile : this.extensionFiles) {
						if (extensionFile.exists()) {
							exists = true;
							break;
						}
					}

					if (!exists) {
						MozillaProxySettings.enabled = false;
						MozillaProxySettings.changeSupport.firePropertyChange("enabled", true, false);
					}
				}

				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					break;
				}
			}
		} finally {
			MozillaProxySettings.clearMonitor();
		}
	}
}
