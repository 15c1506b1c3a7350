/*
 * Browse button for the profile path field. It opens a chooser that accepts only directories and
 * starts at the path currently typed. On approval it writes the chosen absolute path into the
 * field and asks the panel to re-evaluate it.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class FirefoxProfileBrowseListener implements ActionListener {

    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel;

    FirefoxProfileBrowseListener(ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel, ProxySettingsPanel settingsPanel) {
        this.firefoxPanel = firefoxPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The field's current text becomes the chooser's starting directory.
        final JFileChooser fileChooser = new JFileChooser(firefoxPanel.profilePath.getText());
        fileChooser.setDialogTitle("Choose the Mozilla Firefox profiles directory or a specific profile");
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // On cancel, neither the field nor the panel state changes.
        if (fileChooser.showOpenDialog(firefoxPanel) == JFileChooser.APPROVE_OPTION) {
            firefoxPanel.profilePath.setText(fileChooser.getSelectedFile().getAbsolutePath());
            // The absolute path is written first, so profilePathChanged() sees the new value.
            firefoxPanel.profilePathChanged();
        }
    }

}
