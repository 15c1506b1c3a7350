package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * A frame held by a TabbedDesktopPane. It reports "title" and "closed" property changes; a frame
 * closing removes itself from the pane.
 */
public interface BaseFrame extends ManagedFrame, ActionSwitchable {

	/**
	 * A dragged tab carries its position as an Integer in this flavour.
	 */
	DataFlavor dataFlavor = new DataFlavor(Integer.class, "Frame position");

	/**
	 * The component to focus in this frame; the interface does not say when it is used.
	 */
	Component getInitialFocusComponent();

	/**
	 * Closing may be vetoed, for example when the user cancels saving changes.
	 */
	void setClosed(boolean closed) throws PropertyVetoException;

	/**
	 * Must report the "title" and "closed" changes, which the pane listens for.
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * What is dragged when this frame's tab is dragged.
	 */
	Transferable createIcon();

	/**
	 * Moves the tab at the given position to this frame's place.
	 */
	void setParked(Integer position);

}
