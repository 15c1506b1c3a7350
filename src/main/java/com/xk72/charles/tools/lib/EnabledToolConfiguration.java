package com.xk72.charles.tools.lib;

import com.xk72.charles.config.Configuration;

/**
 * The configuration of a tool that is switched on and off: the saved switch is what makes the
 * tool active when the proxy starts.
 */
public interface EnabledToolConfiguration extends Configuration {

	/**
	 * True means the tool is switched on when the proxy starts.
	 */
	boolean isToolEnabled();

	void setToolEnabled(boolean toolEnabled);

}
