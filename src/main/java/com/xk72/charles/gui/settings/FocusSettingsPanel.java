/*
 * Settings panel that edits the focused host list of the FocusConfiguration given to its
 * constructor, through a LocationsTableHelper table. Loading copies the configured patterns into
 * the table. Saving clears the configuration's pattern list, refills it from the table rows and
 * then passes the hosts to the host focus manager.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.FocusConfiguration;
import com.xk72.charles.gui.AppContext;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.net.CertificateHolder;
import com.xk72.util.ListUtils;

import java.util.List;

/**
 * The focused hosts: the session windows show them apart from the other hosts.
 */
public class FocusSettingsPanel extends AbstractImportExportSettingsPanel<FocusConfiguration> {

	private final FocusConfiguration configuration;
	private final LocationsTableHelper hosts = new LocationsTableHelper();

	public FocusSettingsPanel(FocusConfiguration configuration) {
		super(CharlesContext.getInstance().getBundle().getString("settings.focussed.name"));
		this.configuration = configuration;
		setLayout(FormUtils.wideLayout());
		hosts.setBorderTitle("Focused Hosts");
		hosts.addTo(this);
	}

	@Override
	protected FocusConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	protected FocusConfiguration newConfiguration() {
		return new FocusConfiguration();
	}

	@Override
	protected void getPanelConfiguration(FocusConfiguration config) {
		// The list is changed in place, so the configuration keeps the same list instance. For an
		// export this is the new configuration's list.
		List<CertificateHolder> patterns = config.getHosts().getLocationPatterns();
		patterns.clear();
		patterns.addAll(hosts.getModel().getRows());
	}

	@Override
	protected void setPanelConfiguration(FocusConfiguration config) {
		hosts.getModel().setRows(ListUtils.copy(config.getHosts().getLocationPatterns()));
	}

	@Override
	protected void configurationUpdated() {
		// Passes the constructor's configuration, which save has just written, not any imported
		// one.
		AppContext.getInstance().getHostFocusManager().updateHosts(configuration.getHosts());
	}

}
