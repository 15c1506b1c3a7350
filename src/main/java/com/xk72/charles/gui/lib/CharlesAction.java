package com.xk72.charles.gui.lib;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Base of the window's actions; the second string, when given, is the tool tip.
 */
public abstract class CharlesAction extends AbstractAction {

	public CharlesAction() {
	}

	public CharlesAction(String name) {
		super(name);
	}

	public CharlesAction(String name, Icon icon) {
		super(name, icon);
	}

	/**
	 * The second string becomes the tool tip; with one string only the name is set.
	 */
	public CharlesAction(String name, String shortDescription) {
		super(name);
		putValue(SHORT_DESCRIPTION, shortDescription);
	}

}
