/*
 * Settings panel for the Map tool: a reorderable table of mappings with a row editor, whose
 * controls follow the mode panel's enabled state. importConfiguration loads the configured list
 * into the table. populate writes the table's rows back, and configurationUpdated refreshes the
 * tool.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.HeaderClickable;
import com.xk72.charles.gui.lib.UpDownTableHelper;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.util.ListUtils;

class MapTool$MySettingsPanel extends EnabledToolSettingsPanel<MapTool$MapConfiguration> {

	final MapTool tool;
	private final MapTool$MySettingsPanel$MapMappingTableModel tableModel;

	public MapTool$MySettingsPanel(MapTool tool, String name) {
		super(name, CharlesContext.getInstance().getBundle().getString("tools.Map.blurb"));
		this.tool = tool;

		setHelp(ctx.getBundle().getString("tools.Map.help"));

		tableModel = new MapTool$MySettingsPanel$MapMappingTableModel(this);
		UpDownTableHelper<MapTool$MapConfiguration$MapMapping> helper = new UpDownTableHelper<MapTool$MapConfiguration$MapMapping>(new HeaderClickable(tableModel));
		helper.setRowEditor(new MapTool$MapFormPanel(this));
		helper.addTo(this);
		// Registers the table helper as a dependent of the mode panel.
		pMode.addDependent(helper);

	}

	@Override
	protected MapTool$MapConfiguration getConfiguration() {
		return (MapTool$MapConfiguration) tool.getToolConfiguration();
	}

	@Override
	protected MapTool$MapConfiguration newConfiguration() {
		return new MapTool$MapConfiguration();
	}

	@Override
	protected void configurationUpdated() {
		tool.update();
	}

	@Override
	protected void populate(MapTool$MapConfiguration pc) {
		pc.setMappings(tableModel.getRows());
	}

	@Override
	protected void importConfiguration(MapTool$MapConfiguration pc) {
		// The table gets a list from ListUtils.copy rather than the configuration's own list, so
		// edits stay off the live configuration until populate runs.
		tableModel.setRows(ListUtils.copy(pc.getMappings()));
	}

}
