package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import javax.swing.JSplitPane;

/**
 * A split pane that remembers its divider location in the user interface settings.
 */
public class MemoryJSplitPane extends JSplitPane {

	public MemoryJSplitPane(int orientation, String propertyName, int defaultLocation) {
		super(orientation);
		// Restored before the listener is added, so the restore isn't saved back.
		setDividerLocation(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getIntProperty(propertyName, defaultLocation));
		// Every divider move saves the new location under propertyName.
		addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, new IntPropertySaver(this, propertyName));
	}
}
