/*
 * Keeps the help button in step with the selected settings tab: it is enabled only when that panel
 * has help text.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class HelpButtonEnabler implements ChangeListener {

    private JButton helpButton;

    private SettingsDialog dialog;

    HelpButtonEnabler(SettingsDialog dialog, JButton helpButton) {
        this.dialog = dialog;
        this.helpButton = helpButton;
    }

    @Override
    public final void stateChanged(ChangeEvent changeevent) {
        SettingsPanel settingspanel = (SettingsPanel) dialog.tabPane.getSelectedComponent();
        // A null selection leaves the button as it is.
        if (settingspanel != null) {
            // Only null disables the button; an empty string still enables it, and the help action
            // then shows its fallback message.
            helpButton.setEnabled(settingspanel.getHelp() != null);
        }
    }
}
