/*
 * File filter that accepts only entries passing MozillaProxySettings.isProfileDir, used when
 * scanning directories for profiles.
 */
package com.xk72.charles.mozilla;

import java.io.File;
import java.io.FileFilter;

final class ProfileFilter implements FileFilter {

	ProfileFilter() {
	}

	@Override
	public final boolean accept(File entry) {
		return MozillaProxySettings.isProfileDir(entry);
	}
}
