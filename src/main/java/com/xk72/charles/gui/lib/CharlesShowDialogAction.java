/*
 * Shows one dialog per action instance. The first trigger builds the window through createDialog
 * and listens to it, and later triggers re-show that same window. Closing the window clears the
 * reference, so the next trigger builds a new dialog.
 */
package com.xk72.charles.gui.lib;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Icon;

public abstract class CharlesShowDialogAction extends CharlesAction implements WindowListener {

	private Window current;

	public CharlesShowDialogAction() {
	}

	public CharlesShowDialogAction(String name) {
		super(name);
	}

	public CharlesShowDialogAction(String name, Icon icon) {
		super(name, icon);
	}

	public CharlesShowDialogAction(String name, Icon icon, String shortDesc) {
		super(name, icon);
		// Stored as SHORT_DESCRIPTION, which Swing uses as the tooltip text.
		putValue(SHORT_DESCRIPTION, shortDesc);
	}

	public CharlesShowDialogAction(String name, String shortDesc) {
		super(name);
		putValue(SHORT_DESCRIPTION, shortDesc);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (current == null) {
			current = createDialog(e);
			// Registering as the window's listener is what lets closing reset current. Without it,
			// a closed window would be shown again.
			current.addWindowListener(this);
		}
		current.setVisible(true);
	}

	public abstract Window createDialog(ActionEvent e);

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
		current = null;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// The reference is cleared on the close request as well as on the closed event.
		current = null;
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

}
