/*
 * Panel whose constructors all attach a PanelEnabledListener to the panel's own "enabled"
 * property, so each setEnabled call reaches that listener.
 */
package com.xk72.charles.gui.lib;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class EnableAwareJPanel extends JPanel {

	public EnableAwareJPanel() {
		addEnabledListener();
	}

	public EnableAwareJPanel(boolean b) {
		super(b);
		addEnabledListener();
	}

	public EnableAwareJPanel(LayoutManager layout, boolean b) {
		super(layout, b);
		addEnabledListener();
	}

	public EnableAwareJPanel(LayoutManager layout) {
		super(layout);
		addEnabledListener();
	}

	private void addEnabledListener() {
		addPropertyChangeListener("enabled", new PanelEnabledListener(this));
	}

}
