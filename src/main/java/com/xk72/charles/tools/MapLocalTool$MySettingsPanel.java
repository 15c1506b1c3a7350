/*
 * Settings panel for Map Local. The mappings appear in an up/down table whose rows open a
 * MapLocalFormPanel for editing. importConfiguration fills the table from the configuration, and
 * populate hands the rows back. configurationUpdated then calls the tool's update, so the filter
 * takes on the new list.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.HeaderClickable;
import com.xk72.charles.gui.lib.UpDownTableHelper;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.util.ListUtils;

/**
 * Settings panel of Map Local: the switch and the mappings from locations to local files.
 */
class MapLocalTool$MySettingsPanel extends EnabledToolSettingsPanel<MapLocalTool$MapLocalConfiguration> {

	final MapLocalTool tool;
	private final MapLocalTool$MySettingsPanel$MapLocalMappingTableModel tableModel = new MapLocalTool$MySettingsPanel$MapLocalMappingTableModel();

	public MapLocalTool$MySettingsPanel(MapLocalTool tool, String name) {
		super(name, CharlesContext.getInstance().getBundle().getString("tools.MapLocal.blurb"));
		this.tool = tool;
		setHelp(ctx.getBundle().getString("tools.MapLocal.help"));

		// HeaderClickable wraps the two-column model and adds the enabled column.
		UpDownTableHelper<MapLocalTool$MapLocalConfiguration$MapLocalMapping> helper = new UpDownTableHelper<MapLocalTool$MapLocalConfiguration$MapLocalMapping>(new HeaderClickable(tableModel));
		helper.setRowEditor(new MapLocalTool$MapLocalFormPanel(this));
		helper.addTo(this);
		pMode.addDependent(helper);
	}

	@Override
	protected MapLocalTool$MapLocalConfiguration getConfiguration() {
		return (MapLocalTool$MapLocalConfiguration) tool.getToolConfiguration();
	}

	@Override
	protected MapLocalTool$MapLocalConfiguration newConfiguration() {
		return new MapLocalTool$MapLocalConfiguration();
	}

	@Override
	protected void configurationUpdated() {
		tool.update();
	}

	@Override
	protected void populate(MapLocalTool$MapLocalConfiguration configuration) {
		// The table's row list becomes the configuration's mapping list.
		configuration.setMappings(tableModel.getRows());
	}

	@Override
	protected void importConfiguration(MapLocalTool$MapLocalConfiguration configuration) {
		// The table is given ListUtils.copy of the mappings rather than the configuration's own
		// list.
		tableModel.setRows(ListUtils.copy(configuration.getMappings()));
	}

}
