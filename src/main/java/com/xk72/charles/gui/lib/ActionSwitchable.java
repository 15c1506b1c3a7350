package com.xk72.charles.gui.lib;

/**
 * Something that binds its own actions to the window's switchable actions and menus while it is
 * the active one.
 */
public interface ActionSwitchable {

	/**
	 * Called by switchTo after every action is unbound and every menu emptied; binds only this
	 * one's own.
	 */
	void switchActions(ActionSwitchboard switchboard);

}
