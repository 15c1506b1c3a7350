package com.xk72.charles.tools.gui;

import com.xk72.charles.tools.lib.ToolListener;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * A tool that the Tools menu lists with a check box: it can be switched on and off, and its
 * action usually opens its settings. CharlesTool has all of these members.
 */
public interface CharlesGUITool {

	String getName();

	Action getAction();

	KeyStroke getAccelerator();

	boolean isActive();

	boolean isActivatable();

	void activate(boolean active);

	void addToolListener(ToolListener listener);

	boolean hasSettingsPanel();

}
