/*
 * Label that follows a target component's enabled state. It copies the target's state at
 * construction and listens to the target's "enabled" property for later changes.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class EnableAwareJLabel extends JLabel {

	public EnableAwareJLabel(String text, JComponent target) {
		this(text, null, target);
	}

	public EnableAwareJLabel(String text, String toolTipText, JComponent target) {
		super(text);
		setToolTipText(toolTipText);
		target.addPropertyChangeListener("enabled", new LabelEnabledListener(this));
		// The listener only sees later changes, so the current state is copied once here.
		setEnabled(target.isEnabled());
	}

}
