/*
 * Sets every direct child of a panel, but not deeper descendants, enabled or disabled from the new
 * value of each property change it receives.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * Enables or disables the panel's children with it.
 */
final class PanelEnabledListener implements PropertyChangeListener {

	private final JPanel panel;

	PanelEnabledListener(JPanel panel) {
		this.panel = panel;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		// Anything but Boolean.TRUE, null included, counts as disabled.
		boolean enabled = Boolean.TRUE.equals(evt.getNewValue());
		for (Component child : panel.getComponents())
			child.setEnabled(enabled);
	}
}
