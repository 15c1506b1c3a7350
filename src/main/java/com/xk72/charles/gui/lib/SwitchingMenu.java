package com.xk72.charles.gui.lib;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JMenu;

/**
 * A menu whose items the active frame adds; it is disabled while it has none.
 */
public class SwitchingMenu extends JMenu implements ContainerListener {

	public SwitchingMenu(String name) {
		super(name);
		// Items live in the popup menu, so its container events track them.
		getPopupMenu().addContainerListener(this);
		setEnabled(false);
	}

	public void componentAdded(ContainerEvent e) {
		setEnabled(true);
	}

	public void componentRemoved(ContainerEvent e) {
		// The event comes after the removal, so the count already leaves out the removed item.
		setEnabled(getMenuComponentCount() > 0);
	}
}
