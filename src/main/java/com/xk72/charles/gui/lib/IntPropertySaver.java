/*
 * Stores each integer value carried by a property-change event in the user interface
 * configuration, under the property name given at construction.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class IntPropertySaver implements PropertyChangeListener
{
	private String propertyName;
	private MemoryJSplitPane pane;

	IntPropertySaver(MemoryJSplitPane pane, String propertyName)
	{
		this.propertyName = propertyName;
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent evt)
	{
		// The event's new value must be a Number; a null or any other type throws.
		CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setIntProperty(propertyName, ((Number) evt.getNewValue()).intValue());
	}
}
