package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.AbstractImportExportSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

/**
 * Settings panel of a tool that is switched on and off: a blurb, the "Enable" switch (pMode), and
 * below it the tool's own settings, which subclasses add and make dependent on the switch.
 *
 * @param <T> the tool's configuration
 */
public abstract class EnabledToolSettingsPanel<T extends EnabledToolConfiguration> extends AbstractImportExportSettingsPanel<T> {

	protected final HostSelectionPanel pMode;

	public EnabledToolSettingsPanel(String title, String blurb) {
		super(title);
		setLayout(FormUtils.wideLayout());
		add(FormUtils.wrappedTextArea(blurb));
		// This is called from the constructor, so an override runs before the subclass's own
		// fields are set.
		pMode = createModePanel(title);
		add(pMode.getView());
	}

	/**
	 * The switch panel; subclasses may offer "Only for selected locations" as well.
	 */
	protected HostSelectionPanel createModePanel(String title) {
		return new HostSelectionPanel(title, 1);
	}

	/**
	 * Writes the tool's own settings (not the switch) into the configuration.
	 */
	protected abstract void populate(T configuration);

	/**
	 * Shows the tool's own settings (not the switch).
	 */
	protected abstract void importConfiguration(T configuration);

	@Override
	protected void getPanelConfiguration(T configuration) {
		// The switch is written first, then the tool's own settings.
		configuration.setToolEnabled(pMode.isHostsEnabled());
		populate(configuration);
	}

	@Override
	protected void setPanelConfiguration(T configuration) {
		// The switch is shown before the tool's own settings are imported.
		pMode.setHostsEnabled(configuration.isToolEnabled());
		importConfiguration(configuration);
	}

}
