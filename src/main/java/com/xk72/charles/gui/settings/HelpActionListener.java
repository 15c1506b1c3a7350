/*
 * Shows the help dialog for the settings panel that is currently selected.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.HelpJDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HelpActionListener implements ActionListener {

    private SettingsDialog dialog;

    HelpActionListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        SettingsPanel settingspanel = dialog.getCurrentPanel();
        String s1 = settingspanel.getHelp();
        // A null or empty help string falls back to a fixed message, so a dialog still opens.
        if (s1 == null || s1.length() == 0) {
            s1 = "No help is available.";
        }
        // The dialog is owned by the settings dialog and titled with the panel's title plus "
        // Help".
        HelpJDialog helpjdialog = new HelpJDialog(dialog, settingspanel.getTitle() + " Help");
        helpjdialog.setBody(s1);
        helpjdialog.setVisible(true);
    }
}
