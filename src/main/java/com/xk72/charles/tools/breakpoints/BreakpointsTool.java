/*
 * Switches breakpoints on and off for the locations in a SelectedHostsToolConfiguration and keeps
 * the handler that shows held exchanges. createFilter gives each BreakpointsFilter this tool, and
 * the filter reads getBreakpointHandler on every exchange, holding nothing while it is null.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.tools.AbstractLocationSelectingTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Holds requests and responses for the breakpoint locations until they are released, perhaps
 * edited, or cancelled. Locations are chosen from a session.
 */
public class BreakpointsTool extends AbstractLocationSelectingTool implements IBreakpointsTool {

	/**
	 * Volatile, so a handler set from another thread is seen by the filter on the proxy's threads.
	 */
	private volatile BreakpointHandler handler;

	public BreakpointsTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Breakpoints.name"));
	}

	@Override
	public KeyStroke getAccelerator() {
		// K with Shift and the platform's menu shortcut key.
		return KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
	}

	@Override
	public Class<? extends Configuration> getConfigurationClass() {
		// The filter's update casts the configuration to this class, reading only its locations.
		return SelectedHostsToolConfiguration.class;
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new BreakpointsFilter(this);
	}

	@Override
	public void setBreakpointHandler(BreakpointHandler handler) {
		this.handler = handler;
	}

	BreakpointHandler getBreakpointHandler() {
		return handler;
	}

}
