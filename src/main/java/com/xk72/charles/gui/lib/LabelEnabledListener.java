/*
 * Mirrors a boolean property change onto the label's enabled state. Any new value other than
 * Boolean.TRUE, including null, disables the label.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * Enables the label together with the component it describes.
 */
final class LabelEnabledListener implements PropertyChangeListener {

	private final JLabel label;

	LabelEnabledListener(JLabel label) {
		this.label = label;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		label.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
	}
}
