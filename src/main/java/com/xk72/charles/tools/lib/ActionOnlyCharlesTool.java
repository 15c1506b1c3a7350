package com.xk72.charles.tools.lib;

import javax.swing.Action;

/**
 * A tool that is not switched on or off: it only offers an action, such as repeating the selected
 * requests.
 */
public abstract class ActionOnlyCharlesTool extends CharlesTool {

	protected ActionOnlyCharlesTool(String name) {
		super(name);
	}

	/**
	 * Declared abstract again so every such tool supplies its own action. Without a settings
	 * panel, CharlesTool.getAction returns null.
	 */
	@Override
	public abstract Action getAction();

	/**
	 * These are final so a subclass cannot turn into a switch that the Tools menus would then
	 * list.
	 */
	@Override
	public final boolean isSupportsActivate() {
		return false;
	}

	@Override
	public final boolean isActivatable() {
		return false;
	}

	@Override
	public final boolean isActive() {
		return false;
	}

	/**
	 * There is nothing to switch; the tool's work is done by its action.
	 */
	@Override
	public final void activate(boolean active) {
	}

}
