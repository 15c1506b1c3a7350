/*
 * Button handler that opens a directories-only file chooser, starting at the path currently in the
 * settings panel's text field. If the user approves, it writes the chosen directory's absolute
 * path back into that field. Cancelling or closing the dialog leaves the field unchanged.
 */
package com.xk72.charles.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class DirectoryChooserListener implements ActionListener {

	private AutoSaveTool tool;

	private AutoSaveTool$MySettingsPanel panel;

	DirectoryChooserListener(AutoSaveTool$MySettingsPanel panel, AutoSaveTool tool) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		JFileChooser fileChooser = new JFileChooser(panel.tfPath.getText());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int result = fileChooser.showOpenDialog(panel);
		if (result == JFileChooser.APPROVE_OPTION) {
			panel.tfPath.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
	}

}
