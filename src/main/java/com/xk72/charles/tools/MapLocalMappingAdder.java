package com.xk72.charles.tools;

import java.util.List;

import com.xk72.charles.gui.lib.RowEditCallback;

/**
 * Edit callback for a new mapping: it is added at the end of the list.
 */
class MapLocalMappingAdder implements RowEditCallback<MapLocalTool$MapLocalConfiguration$MapLocalMapping> {

	final List<MapLocalTool$MapLocalConfiguration$MapLocalMapping> mappings;
	final MapLocalTool$MapLocalConfiguration configuration;
	final MapLocalTool tool;

	MapLocalMappingAdder(MapLocalTool tool, List<MapLocalTool$MapLocalConfiguration$MapLocalMapping> mappings, MapLocalTool$MapLocalConfiguration configuration) {
		this.tool = tool;
		this.mappings = mappings;
		this.configuration = configuration;
	}

	@Override
	public void accept(MapLocalTool$MapLocalConfiguration$MapLocalMapping obj) {
		mappings.add(obj);
		if (!configuration.isToolEnabled()) {
			configuration.setToolEnabled(true);
		}
		tool.update();
		tool.ctx.saveConfig();
	}

}
