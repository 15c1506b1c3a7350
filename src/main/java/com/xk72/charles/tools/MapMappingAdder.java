package com.xk72.charles.tools;

import java.util.List;

import com.xk72.charles.gui.lib.RowEditCallback;

/**
 * Edit callback for a new mapping: it is added at the end of the list.
 */
class MapMappingAdder implements RowEditCallback<MapTool$MapConfiguration$MapMapping> {

	final List<MapTool$MapConfiguration$MapMapping> mappings;
	final MapTool$MapConfiguration configuration;
	final MapTool tool;

	MapMappingAdder(MapTool tool, List<MapTool$MapConfiguration$MapMapping> mappings, MapTool$MapConfiguration configuration) {
		this.tool = tool;
		this.mappings = mappings;
		this.configuration = configuration;
	}

	@Override
	public void accept(MapTool$MapConfiguration$MapMapping obj) {
		mappings.add(obj);
		if (!configuration.isToolEnabled()) {
			configuration.setToolEnabled(true);
		}
		tool.update();
		tool.ctx.saveConfig();
	}

}
