package com.xk72.charles.tools;

import com.xk72.charles.config.AbstractConfiguration;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

/**
 * A tool configuration with the tool's on/off switch; a tool starts switched off.
 */
public abstract class AbstractEnabledToolConfiguration extends AbstractConfiguration implements EnabledToolConfiguration {

	/**
	 * Defaults to false, so a configuration without a saved value keeps the tool off.
	 */
	private boolean toolEnabled;

	@Override
	public boolean isToolEnabled() {
		return toolEnabled;
	}

	@Override
	public void setToolEnabled(boolean toolEnabled) {
		boolean old = this.toolEnabled;
		this.toolEnabled = toolEnabled;
		// Listeners watch for the name "toolEnabled", so it has to stay in step with the getter.
		firePropertyChange("toolEnabled", old, toolEnabled);
	}

}
