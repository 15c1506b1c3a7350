package com.xk72.charles.tools;

import java.util.List;

import com.xk72.charles.gui.lib.RowEditCallback;

/**
 * Edit callback for a new mapping, of Map or of Map Local: it is added at the end of the list.
 */
class MapMappingAdder<T> implements RowEditCallback<T> {

	final List<T> mappings;
	final AbstractEnabledToolConfiguration configuration;
	final AbstractFilterTool tool;

	MapMappingAdder(AbstractFilterTool tool, List<T> mappings, AbstractEnabledToolConfiguration configuration) {
		this.tool = tool;
		this.mappings = mappings;
		this.configuration = configuration;
	}

	@Override
	public void accept(T obj) {
		// The new mapping goes at the end of the list, after every existing one.
		mappings.add(obj);
		// Adding a mapping switches the tool on if it was off.
		if (!configuration.isToolEnabled()) {
			configuration.setToolEnabled(true);
		}
		// The filter is updated before the configuration is saved, so the change applies at once.
		tool.update();
		tool.ctx.saveConfig();
	}

}
