/*
 * Shows three startup flags as check boxes, filled from the shared startup configuration when
 * built. save() writes them into that shared instance, and export writes them into a new one. Both
 * paths go through writeToConfiguration, so they always write the same three fields.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;

/**
 * Panel on SettingsDialog for changing startup settings:
 * <p>
 * <li>whether a new session should be created on startup
 * <li>default setting for throttling
 * <li>whether to check for updates
 */
public class StartupSettingsPanel extends SettingsPanel implements ImportExportPanel<StartupConfiguration> {

	private final JCheckBox bNewSession;
	private final JCheckBox bThrottling;
	private final JCheckBox bCheckUpdates;
	
	public StartupSettingsPanel() {
		super("Startup");
		
		bNewSession = new JCheckBox("Open a new session");
		bThrottling = new JCheckBox("Start throttling");
		bCheckUpdates = new JCheckBox("Check for updates");
		
		// Must run after all three check boxes are created, since setImportedConfiguration calls
		// setSelected on each; moved earlier it would throw a NullPointerException.
		setImportedConfiguration(ctx.getConfiguration().getStartupConfiguration());
		
		setLayout(FormUtils.plainLayout());
		
		add(bNewSession);
		add(bThrottling);
		add(bCheckUpdates);
	}
	
	public static void main(String[] args) {
		new StartupSettingsPanel().test();
	}

	@Override
	public StartupConfiguration getExportConfiguration() {
		// A new instance lets export capture the current boxes without touching the live
		// configuration that save() updates.
		StartupConfiguration configuration = new StartupConfiguration();
		writeToConfiguration(configuration);
		return configuration;
	}

	@Override
	public void setImportedConfiguration(StartupConfiguration configuration) {
		bNewSession.setSelected(configuration.isNewSession());
		bThrottling.setSelected(configuration.isThrottling());
		bCheckUpdates.setSelected(configuration.isCheckUpdates());
	}
	
	@Override
	public boolean save() {
		// Updates the shared configuration object in place and always returns true, since check
		// boxes cannot hold an invalid value.
		StartupConfiguration configuration = ctx.getConfiguration().getStartupConfiguration();
		writeToConfiguration(configuration);
		return true;
	}
	
	private void writeToConfiguration(StartupConfiguration configuration) {
		configuration.setNewSession(bNewSession.isSelected());
		configuration.setThrottling(bThrottling.isSelected());
		configuration.setCheckUpdates(bCheckUpdates.isSelected());
	}
	
}
