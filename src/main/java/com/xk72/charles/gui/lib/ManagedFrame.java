package com.xk72.charles.gui.lib;

import java.awt.Component;

/**
 * A frame shown inside the main window.
 */
public interface ManagedFrame {

	String getTitle();

	/**
	 * What the main window lays out for this frame.
	 */
	Component getComponent();

}
