package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A window action that stands for the action of the active frame: it takes that action's name and
 * enabled state, and performs it. Without an action it is disabled under its own name. Its tool
 * tip is left alone, so a toolbar button keeps the one the toolbar gave it.
 */
public class SwitchableAction extends AbstractAction implements PropertyChangeListener {

	private final String defaultName;
	private Action action;

	public SwitchableAction(String defaultName) {
		super(defaultName);
		this.defaultName = defaultName;
		// Disabled until a frame gives it an action.
		setEnabled(false);
	}

	public void setAction(Action action) {
		// Stops following the old action, so its changes no longer reach this one.
		if (this.action != null)
			this.action.removePropertyChangeListener(this);
		this.action = action;
		if (action != null)
			action.addPropertyChangeListener(this);
		// Setting null brings back the default name, disabled.
		update();
	}

	private void update() {
		Object name = action != null ? action.getValue(NAME) : null;
		// An action without a name keeps the default name.
		putValue(NAME, name != null ? name : defaultName);
		setEnabled(action != null && action.isEnabled());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Any property change of the action refreshes both name and enabled state.
		update();
	}

	public void actionPerformed(ActionEvent e) {
		// Does nothing without an action or while that action is disabled.
		if (action != null && action.isEnabled())
			action.actionPerformed(e);
	}
}
