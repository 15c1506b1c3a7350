/*
 * Property change listener that, on any event, pushes the tool's configured location patterns to
 * the proxy manager. It does this only while the tool is enabled, and ignores events while the
 * tool is disabled.
 */
package com.xk72.charles.tools;

import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SelectedHostsSyncListener implements PropertyChangeListener {

	private AbstractLocationSelectingTool tool;

	SelectedHostsSyncListener(AbstractLocationSelectingTool tool) {
		this.tool = tool;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		final SelectedHostsToolConfiguration pc = (SelectedHostsToolConfiguration) tool.getToolConfiguration();
		if (pc.isToolEnabled()) {
			tool.ctx.getProxyManager().applyLocationPatterns(pc.getLocations().getLocationPatterns());
		}
	}

}
