package com.xk72.charles.gui.settings;

import com.xk72.charles.config.Configuration;

/**
 * A settings panel that edits one configuration object: the panel is filled from the live
 * configuration when the dialog opens, and written back to it on save.
 *
 * @param <T> the configuration the panel edits
 */
public abstract class AbstractImportExportSettingsPanel<T extends Configuration> extends SettingsPanel implements ImportExportPanel<T> {

	public AbstractImportExportSettingsPanel(String title) {
		super(title);
	}

	/**
	 * The live configuration.
	 */
	protected abstract T getConfiguration();

	/**
	 * A fresh object for export, so exporting never writes into the live configuration.
	 */
	protected abstract T newConfiguration();

	/**
	 * Writes the panel's values into the configuration.
	 */
	protected abstract void getPanelConfiguration(T configuration);

	/**
	 * Shows the configuration's values in the panel.
	 */
	protected abstract void setPanelConfiguration(T configuration);

	/**
	 * Called after save, to make the saved configuration take effect.
	 */
	protected abstract void configurationUpdated();

	@Override
	protected void init() {
		setPanelConfiguration(getConfiguration());
	}

	@Override
	public boolean save() {
		// Writes into the live configuration object itself, then lets the subclass make it take
		// effect.
		getPanelConfiguration(getConfiguration());
		configurationUpdated();
		// Always reports success; checks belong in preSave.
		return true;
	}

	public T getExportConfiguration() {
		T configuration = newConfiguration();
		getPanelConfiguration(configuration);
		return configuration;
	}

	public void setImportedConfiguration(T configuration) {
		// Only the panel changes here; the live configuration is written when save runs.
		setPanelConfiguration(configuration);
	}

}
