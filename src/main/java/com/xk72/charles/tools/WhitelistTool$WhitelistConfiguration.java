package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

/**
 * The allowed locations and what happens to a request for any other: 0 drops the connection, 1
 * answers 403.
 */
@XStreamAlias("whitelist")
public class WhitelistTool$WhitelistConfiguration extends SelectedHostsToolConfiguration {

	/**
	 * The value is 0 by default, so a new configuration drops the connection.
	 */
	private int action;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		int old = this.action;
		this.action = action;
		firePropertyChange("action", old, action);
	}

}
