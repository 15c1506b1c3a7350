package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.util.ListUtils;

import com.xk72.charles.config.LocationPatternConfiguration;

/**
 * Settings panel of a tool that works on every location or only on the selected ones: the switch,
 * "Only for selected locations" and the table of locations. Subclasses add their own fields in
 * afterModePanel(); the panel is built by init().
 *
 * @param <T> the tool's configuration
 */
public abstract class SelectedHostsToolSettingsPanel<T extends SelectedHostsToolConfiguration> extends EnabledToolSettingsPanel<T> {

	private LocationsTableHelper locations;

	public SelectedHostsToolSettingsPanel(String title, String blurb) {
		super(title, blurb);
	}

	@Override
	protected HostSelectionPanel createModePanel(String title) {
		return new HostSelectionPanel(title, 2);
	}

	/**
	 * Adds the subclass's fields between the switch and the locations table.
	 */
	protected void afterModePanel() {
	}

	/**
	 * Builds the rest of the panel the first time, then shows the configuration.
	 */
	@Override
	protected void init() {
		// The locations field doubles as the "already built" flag. init may run more than once,
		// and only the first run adds the subclass fields and the table, so nothing is added
		// twice.
		if (locations == null) {
			// Subclass fields go in before the table, so they sit between the switch and the
			// locations.
			afterModePanel();
			locations = new LocationsTableHelper();
			locations.setBorderTitle(ctx.getBundle().getString("tools.gen.locations.name"));
			pMode.setTable(locations);
			locations.addTo(this);
		}
		// Called after the table exists, because showing the configuration fills the table.
		super.init();
	}

	@Override
	protected void populate(T configuration) {
		configuration.setUseSelectedLocations(pMode.getSelectedHosts());
		// The setting gets a new LocationPatternConfiguration built from the table rows, so
		// replacing it fires the "locations" change.
		configuration.setLocations(new LocationPatternConfiguration(locations.getModel().getRows()));
	}

	@Override
	protected void importConfiguration(T configuration) {
		pMode.setSelectedHosts(configuration.isUseSelectedLocations());
		locations.getModel().setRows(ListUtils.copy(configuration.getLocations().getLocationPatterns()));
	}

}
