/*
 * Edit callback that writes an edited Map mapping back into its list, switches Map on if it was
 * off, and applies and saves the change.
 */
package com.xk72.charles.tools;

import java.util.List;

import com.xk72.charles.gui.lib.RowEditCallback;

/**
 * Edit callback for an existing mapping: the edited mapping replaces the list item at index.
 */
class MapMappingSaver implements RowEditCallback<MapTool$MapConfiguration$MapMapping> {

	final List<MapTool$MapConfiguration$MapMapping> mappings;
	final int index;
	final MapTool$MapConfiguration configuration;
	final MapTool tool;

	MapMappingSaver(MapTool tool, List<MapTool$MapConfiguration$MapMapping> mappings, int index, MapTool$MapConfiguration configuration) {
		this.tool = tool;
		this.mappings = mappings;
		this.index = index;
		this.configuration = configuration;
	}

	/**
	 * The index was fixed when editing began, so the list must keep its order until accept runs.
	 * update makes the tool take on the new list before saveConfig stores the configuration.
	 */
	@Override
	public void accept(MapTool$MapConfiguration$MapMapping obj) {
		mappings.set(index, obj);
		if (!configuration.isToolEnabled()) {
			configuration.setToolEnabled(true);
		}
		tool.update();
		tool.ctx.saveConfig();
	}

}
