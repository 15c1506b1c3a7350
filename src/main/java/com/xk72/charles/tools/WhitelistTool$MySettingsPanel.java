/*
 * Settings panel for the Whitelist tool: a blocking-action selector and a location table, both
 * following the mode panel's enabled state. importConfiguration loads the stored action index and
 * a copy of the location patterns. populate writes the selection and the table rows back, the rows
 * as a new LocationPatternConfiguration.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.util.ListUtils;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

class WhitelistTool$MySettingsPanel extends EnabledToolSettingsPanel<WhitelistTool$WhitelistConfiguration> {

	final WhitelistTool tool;
	private final JComboBox actionSelector;
	private final LocationsTableHelper hostsTable;

	public WhitelistTool$MySettingsPanel(WhitelistTool tool, String name) {
		super(name, CharlesContext.getInstance().getBundle().getString("tools.Whitelist.blurb"));
		this.tool = tool;

		setHelp(ctx.getBundle().getString("tools.Whitelist.help"));

		actionSelector = new JComboBox();
		// The order of the items defines the stored action value: index 0 is drop connection, 1 is
		// return a 403 response.
		actionSelector.addItem("Drop connection");
		actionSelector.addItem("Return 403 response");

		EnableAwareJPanel panel = new EnableAwareJPanel(new MigLayout("ins 0, wrap, fillx", "[label][grow]"));
		panel.add(new JLabel("Blocking action:"));
		panel.add(actionSelector);
		pMode.addDependent(panel, false);
		add(panel);

		hostsTable = new LocationsTableHelper();
		hostsTable.setBorderTitle(ctx.getBundle().getString("tools.gen.locations.name"));
		pMode.addDependent(hostsTable);
		hostsTable.addTo(this);

	}

	@Override
	protected WhitelistTool$WhitelistConfiguration getConfiguration() {
		return (WhitelistTool$WhitelistConfiguration) tool.getToolConfiguration();
	}

	@Override
	protected WhitelistTool$WhitelistConfiguration newConfiguration() {
		return new WhitelistTool$WhitelistConfiguration();
	}

	@Override
	protected void configurationUpdated() {
		tool.update();
	}

	@Override
	protected void populate(WhitelistTool$WhitelistConfiguration pc) {
		// Stores the index, not the label, so renaming items keeps saved configurations valid but
		// reordering them changes their meaning.
		pc.setAction(actionSelector.getSelectedIndex());
		pc.setLocations(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
	}

	@Override
	protected void importConfiguration(WhitelistTool$WhitelistConfiguration pc) {
		// A stored action other than -1, 0 or 1 makes setSelectedIndex throw
		// IllegalArgumentException.
		actionSelector.setSelectedIndex(pc.getAction());
		hostsTable.getModel().setRows(ListUtils.copy(pc.getLocations().getLocationPatterns()));
	}

}
