package com.xk72.charles.gui.settings;

import com.xk72.charles.config.Configuration;

/**
 * A settings panel whose contents can be exported to, and imported from, a configuration file
 * (the Import and Export buttons of SettingsDialog).
 *
 * @param <T> the configuration the panel edits
 */
public interface ImportExportPanel<T extends Configuration> {

	/**
	 * A new configuration holding what the panel shows; the live configuration is not touched.
	 */
	T getExportConfiguration();

	/**
	 * Shows the given configuration in the panel; it is saved only when the dialog is.
	 */
	void setImportedConfiguration(T configuration);

}
