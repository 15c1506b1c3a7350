/*
 * Row edit callback that writes an edited Map Local mapping back into its slot in the list. It
 * then turns the tool on if it was off, refreshes the tool and saves the configuration.
 */
package com.xk72.charles.tools;

import java.util.List;

import com.xk72.charles.gui.lib.RowEditCallback;

class MapLocalMappingSaver implements RowEditCallback<MapLocalTool$MapLocalConfiguration$MapLocalMapping> {

	final List mappings;
	final int index;
	final MapLocalTool$MapLocalConfiguration configuration;
	final MapLocalTool tool;

	MapLocalMappingSaver(MapLocalTool tool, List mappings, int index, MapLocalTool$MapLocalConfiguration configuration) {
		this.tool = tool;
		this.mappings = mappings;
		this.index = index;
		this.configuration = configuration;
	}

	@Override
	public void accept(MapLocalTool$MapLocalConfiguration$MapLocalMapping obj) {
		// Replaces the element at index, which must still be in range for the list or set throws.
		mappings.set(index, obj);
		if (!configuration.isToolEnabled()) {
			configuration.setToolEnabled(true);
		}
		tool.update();
		tool.ctx.saveConfig();
	}

}
