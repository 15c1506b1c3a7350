package com.xk72.charles.tools.lib;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the tool's settings panel in its own dialog. With showApply the dialog also offers Apply,
 * for tools whose settings are tried out while the dialog stays open.
 */
public class ToolSettingsPanelAction extends AbstractAction {

	private final CharlesTool tool;
	private final boolean showApply;

	public ToolSettingsPanelAction(CharlesTool tool, boolean showApply) {
		// The ellipsis marks that the action opens a dialog.
		super(tool.getName() + "\u2026");
		this.tool = tool;
		this.showApply = showApply;
		putValue(ACCELERATOR_KEY, tool.getAccelerator());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A new dialog is made on every use, around the panel the tool returns.
		SettingsDialog dialog = new SettingsDialog(CharlesFrame.getMainFrame(), tool.getName(), tool.getSettingsPanel());
		// Without Apply, the dialog offers only its other buttons.
		dialog.setShowApply(showApply);
		dialog.setVisible(true);
	}

}
