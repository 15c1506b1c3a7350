package com.xk72.charles.tools.gui;

import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.lib.ToolListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * A Tools menu item whose check mark follows whether the tool is on. Choosing it opens the tool's
 * settings when asked to and the tool has them; otherwise it switches the tool on or off.
 */
public class ToolCheckBoxMenuItem extends JCheckBoxMenuItem implements ToolListener {

	public ToolCheckBoxMenuItem(CharlesGUITool tool, boolean openSettings) {
		super(tool.getName());
		setSelected(tool.isActive());
		setAccelerator(tool.getAccelerator());
		Action action = tool.getAction();
		// The item opens settings only when there is both an action and a settings panel.
		// Otherwise it is a plain switch, disabled while the tool cannot be activated.
		if (openSettings && action != null && tool.hasSettingsPanel()) {
			setText(tool.getName() + "\u2026");
			addActionListener(e -> {
				// the check mark shows the tool's state, which only the settings change
				setSelected(tool.isActive());
				action.actionPerformed(e);
			});
		} else {
			setEnabled(tool.isActivatable());
			// Swing has already toggled the check mark when this runs, so isSelected is the
			// requested state.
			addActionListener(e -> tool.activate(isSelected()));
		}
		// Keeps the check mark in step when the tool is switched from somewhere else.
		tool.addToolListener(this);
	}

	public void toolActivated(CharlesTool t) {
		setSelected(true);
	}

	public void toolDeactivated(CharlesTool t) {
		setSelected(false);
	}

}
