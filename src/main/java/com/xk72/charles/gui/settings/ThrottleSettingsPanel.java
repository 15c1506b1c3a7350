/*
 * Edits the throttling configuration through a host-selection panel with a locations table, a
 * global throttle-setting panel and a list of user-defined presets. setPanelConfiguration fills
 * the widgets from a configuration, copying the presets into customPresets and cloning each host.
 * getPanelConfiguration reads them back into a given configuration. customPresets is package-level
 * state shared with the other package-level members, and saveCustomPresets writes it straight into
 * the live configuration and saves. configurationUpdated resets the proxy manager and then
 * switches throttling on or off from the hosts switch.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleSetting;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.tools.gui.HostSelectionPanel;
import com.xk72.net.CertificateHolder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ThrottleSettingsPanel extends AbstractImportExportSettingsPanel<ThrottlingConfiguration> {

	private final HostSelectionPanel pMode;

	final List<ThrottlePreset> customPresets = new ArrayList<ThrottlePreset>();
	
	final ThrottleConfigurationPanel globalConfig;
	
	private final LocationsTableHelper helper;
	
	public ThrottleSettingsPanel() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Throttling.name"));
		setHelp(CharlesContext.getInstance().getBundle().getString("tools.Throttling.help"));
		
		setLayout(FormUtils.fillLayout());
		
		/*
		 * hosts panel 
		 */
		pMode = new HostSelectionPanel(getTitle(), 2, "hosts");
		add(pMode.getView());
		
		helper = new LocationsTableHelper();
		helper.setBorderTitle("Locations");
		helper.setRowHeight(100);
		pMode.setTable(helper);
		
		globalConfig = new ThrottleConfigurationPanel(this);
		JPanel configPanel = globalConfig.buildPanel();
		configPanel.setBorder(FormUtils.titledBorder("Throttle Configuration"));
		pMode.addDependent(configPanel, false);
		
		add(configPanel);
	}
	
	@Override
	protected ThrottlingConfiguration getConfiguration() {
		return ctx.getConfiguration().getThrottlingConfiguration();
	}
	
	@Override
	protected ThrottlingConfiguration newConfiguration() {
		return new ThrottlingConfiguration();
	}

	@Override
	protected void getPanelConfiguration(ThrottlingConfiguration configuration) {
		
		// A failed read of the global setting is rethrown unchecked here; preSave runs the same
		// readSetting, so invalid input is reported there through the checked SettingsException.
		try {
			ThrottleSetting globalSetting = globalConfig.readSetting();
			configuration.configure(globalSetting);
		} catch (SettingsException e) {
			throw new IllegalStateException("Unexpected SettingsException", e);
		}
		
		configuration.setSelectedHosts(pMode.getSelectedHosts());
		
		// hosts
		List privateHosts = new ArrayList<>();
		
		// Each table row becomes a new ThrottleHost built from its location and enabled flag, so
		// the configuration receives new objects rather than the table's rows.
		for (final CertificateHolder holder : helper.getModel().getRows()) {
			ThrottleHost privateHost = new ThrottleHost(holder.getLocation(), holder.isEnabled());
			privateHosts.add(privateHost);
		}
		configuration.getHosts().setList(privateHosts);
		
		// user presets
		configuration.setCustomPresets(customPresets);
	}

	void saveCustomPresets() {
		ThrottlingConfiguration configuration = getConfiguration();
		// Stores a copy, so later edits to customPresets reach the live configuration only through
		// another call like this or a full save.
		configuration.setCustomPresets(new ArrayList<ThrottlePreset>(customPresets));
		CharlesContext.getInstance().saveConfig();
	}
	
	@Override
	protected void setPanelConfiguration(ThrottlingConfiguration configuration) {
		
		// Clearing first keeps a repeated import from duplicating presets; the global panel's
		// preset list is then rebuilt from the new contents.
		customPresets.clear();
		customPresets.addAll(configuration.getCustomPresets());
		reloadPresets();
		
		/*
		 * hosts
		 */
		pMode.setHostsEnabled(ctx.getProxyManager().isThrottling() || pMode.isHostsEnabled());
		pMode.setSelectedHosts(configuration.isSelectedHosts());

		/*
		 * settings
		 */
		globalConfig.showSetting(configuration.getGlobalThrottleSetting());
		
		// The table gets clones, so editing rows does not change the configuration's own
		// ThrottleHost objects.
		List privateHosts = new ArrayList<>();
		for (ThrottleHost host : configuration.getHosts().getList()) {
			privateHosts.add(host.clone());
		}
		helper.getModel().setRows(privateHosts);
	}
	
	private void reloadPresets() {
		globalConfig.clearPresets();
		for (ThrottlePreset preset : customPresets) {
			addPresetToGlobal(preset);
		}
	}
	
	void addPresetToGlobal(Object preset) {
		globalConfig.addPreset(preset);
	}

	void removePresetFromGlobal(Object preset) {
		globalConfig.removePreset(preset);
	}
	
	@Override
	protected void configurationUpdated() {
		// Order matters here: the proxy manager is reset first, and then throttling is switched on
		// or off according to the hosts switch.
		ctx.getProxyManager().reset();
		ctx.getProxyManager().setThrottling(pMode.isHostsEnabled());
	}
	
	/**
	 * Checks the built-in PRESETS before customPresets, so a built-in preset wins when both match
	 * by content. Returns null for a null setting or when nothing matches.
	 */
	ThrottlePreset findPreset(ThrottleSetting setting) {
		if (setting == null)
			return null;
		
		for (ThrottlePreset preset : ThrottlingConfiguration.PRESETS) {
			if (preset.contentEquals(setting)) {
				return preset;
			}
		}
		
		for (int i = 0; i < customPresets.size(); i++) {
			ThrottlePreset preset = customPresets.get(i);
			if (preset.contentEquals(setting)) {
				return preset;
			}
		}

		return null;
	}

	/**
	 * Uses exact, case-sensitive name matching across built-in and custom presets; a null name
	 * throws a NullPointerException at equals.
	 */
	boolean hasPresetNamed(String name) {
		for (ThrottlePreset preset : ThrottlingConfiguration.PRESETS) {
			if (name.equals(preset.getName())) {
				return true;
			}
		}
		
		for (int i = 0; i < customPresets.size(); i++) {
			ThrottlePreset preset = customPresets.get(i);
			if (name.equals(preset.getName())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Whole numbers lose their decimal part: 56.0 gives "56", while 1.5 gives "1.5". 3e10 casts to
	 * 2147483647, which is not equal to it, so it prints as "3.0E10".
	 */
	static String formatNumber(double value) {
		if ((int) value == value) {
			return (int) value + "";
		} else {
			return value + "";
		}
	}
	
	@Override
	public boolean preSave() throws SettingsException {
		// Reads the setting only to validate it and discards the result; a SettingsException
		// thrown here stops the save.
		globalConfig.readSetting();
		return super.preSave();
	}
}
