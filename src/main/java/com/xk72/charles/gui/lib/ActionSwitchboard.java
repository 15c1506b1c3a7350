package com.xk72.charles.gui.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * The window's actions and menus that act on whichever frame is active. Switching to a frame
 * unbinds every action and empties every menu, then lets the frame bind its own.
 */
public class ActionSwitchboard {

	private final Map<String, SwitchableAction> switchables = new HashMap<String, SwitchableAction>();
	private final Map<String, SwitchingMenu> menus = new HashMap<String, SwitchingMenu>();
	private ActionSwitchable active;

	/**
	 * The action registered under the name, made on first use with the label as its name while
	 * unbound.
	 */
	public SwitchableAction getSwitchable(String name, String label) {
		// The label counts only when the action is first made; a later call with another label
		// gets the first action unchanged.
		SwitchableAction action = switchables.get(name);
		if (action == null) {
			action = new SwitchableAction(label);
			switchables.put(name, action);
		}
		return action;
	}

	public SwitchableAction getSwitchable(String name) {
		return getSwitchable(name, name);
	}

	public SwitchingMenu getMenu(String name) {
		SwitchingMenu menu = menus.get(name);
		if (menu == null) {
			// The name is both the key and the menu's label.
			menu = new SwitchingMenu(name);
			menus.put(name, menu);
		}
		return menu;
	}

	public boolean isActiveFor(ActionSwitchable switchable) {
		// Compared by identity, not equals.
		return active == switchable;
	}

	/**
	 * A null frame leaves every action unbound.
	 */
	public void switchTo(ActionSwitchable switchable) {
		// Everything is cleared before the new frame binds, so nothing stays bound to the old
		// frame; switching to the active frame again clears and rebinds it.
		for (SwitchableAction action : switchables.values())
			action.setAction(null);
		for (SwitchingMenu menu : menus.values())
			menu.removeAll();
		active = switchable;
		if (switchable != null)
			switchable.switchActions(this);
	}
}
