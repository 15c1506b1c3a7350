/*
 * Lets the user pick a folder for the mirror settings panel: a directories-only chooser opens at
 * the path field's current text, and only an approved choice replaces that text with the folder's
 * absolute path.
 */
package com.xk72.charles.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class BrowseFolderListener implements ActionListener {

    private MirrorTool$MySettingsPanel panel;

    BrowseFolderListener(MirrorTool$MySettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser fc = new JFileChooser(panel.tfPath.getText());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int res = fc.showOpenDialog(panel);
        if (res == JFileChooser.APPROVE_OPTION) {
            panel.tfPath.setText(fc.getSelectedFile().getAbsolutePath());
        }

    }
}
