package com.xk72.charles.gui.lib.tree;

/**
 * A tree model that gives the text shown for its nodes.
 */
public interface TreeEventSource {

	String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);

}
