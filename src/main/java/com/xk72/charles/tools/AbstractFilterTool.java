package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.tools.gui.CharlesGUITool;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

/**
 * A tool that works on the proxied traffic through a filter. The filter runs on every exchange
 * while the tool is switched on in its configuration, and is taken out of the proxy when it is
 * switched off.
 */
public abstract class AbstractFilterTool extends CharlesTool implements CharlesGUITool {

	protected final CharlesContext ctx = CharlesContext.getInstance();

	/**
	 * Set while the filter is in the proxy.
	 */
	private CharlesToolFilter filter;

	protected AbstractFilterTool(String name) {
		super(name);
	}

	/**
	 * Called each time the tool becomes active, so every activation runs a new filter.
	 */
	protected abstract CharlesToolFilter createFilter();

	@Override
	public boolean isActive() {
		return filter != null;
	}

	/**
	 * Switches the tool in its configuration, so the choice is saved with it.
	 */
	@Override
	public void activate(boolean active) {
		((EnabledToolConfiguration) getToolConfiguration()).setToolEnabled(active);
		update();
	}

	/**
	 * Subclasses can require more than the switch here. By default only the switch counts.
	 */
	protected boolean isEnabledFor(EnabledToolConfiguration pc) {
		return pc.isToolEnabled();
	}

	/**
	 * Brings the proxy in line with the configuration: the filter is put in when the tool is
	 * enabled and has what it needs, told of every change while it runs, and taken out otherwise.
	 */
	@Override
	public void update() {
		boolean activated = false;
		boolean deactivated = false;
		// The check and the add or remove are under one lock, so concurrent updates never put two
		// filters into the proxy.
		synchronized (this) {
			EnabledToolConfiguration config = (EnabledToolConfiguration) getToolConfiguration();
			if (isEnabledFor(config) && isActivatable()) {
				if (filter == null) {
					filter = createFilter();
					// The filter takes its configuration before it is added, so it never runs on
					// an exchange without one.
					filter.update(config);
					ctx.getProxyManager().addProxyListener(filter);
					activated = true;
				} else {
					filter.update(config);
				}
			} else if (filter != null) {
				ctx.getProxyManager().removeProxyListener(filter);
				filter = null;
				deactivated = true;
			}
		}
		// Tool listeners are called after the lock is released, and only on a real change of
		// state.
		if (activated) {
			fireToolActivated();
		} else if (deactivated) {
			fireToolDeactivated();
		}
	}

}
