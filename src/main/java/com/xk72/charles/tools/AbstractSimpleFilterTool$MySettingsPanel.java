/*
 * Settings panel for an AbstractSimpleFilterTool, titled with the tool's name and blurb and
 * carrying its help text. It reads and writes the tool's SelectedHostsToolConfiguration and calls
 * the tool's update after each change.
 */
package com.xk72.charles.tools;

import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

/**
 * The settings of a simple filter tool: its switch and the locations it is limited to.
 */
class AbstractSimpleFilterTool$MySettingsPanel extends SelectedHostsToolSettingsPanel<SelectedHostsToolConfiguration> {

	final AbstractSimpleFilterTool tool;

	public AbstractSimpleFilterTool$MySettingsPanel(AbstractSimpleFilterTool tool) {
		super(tool.getName(), tool.getBlurb());
		this.tool = tool;
		setHelp(tool.getHelp());
	}

	/**
	 * The cast holds because AbstractSimpleFilterTool declares SelectedHostsToolConfiguration as
	 * its configuration class.
	 */
	@Override
	protected SelectedHostsToolConfiguration getConfiguration() {
		return (SelectedHostsToolConfiguration) tool.getToolConfiguration();
	}

	@Override
	protected SelectedHostsToolConfiguration newConfiguration() {
		return new SelectedHostsToolConfiguration();
	}

	/**
	 * Makes the tool take on the changed settings at once.
	 */
	@Override
	protected void configurationUpdated() {
		tool.update();
	}

}
