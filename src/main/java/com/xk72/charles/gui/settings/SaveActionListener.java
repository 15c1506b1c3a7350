/*
 * Save-button handler that delegates to the dialog's save method with the flag set to true.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveActionListener implements ActionListener {

    private SettingsDialog dialog;

    SaveActionListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        dialog.save(true);
    }
}
