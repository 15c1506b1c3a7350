/*
 * Enables bMinimiseToTray only while bShowTrayIcon is selected, re-checked on every change event
 * it receives.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TrayIconStateListener implements ChangeListener  {
    private UISettingsPanel panel;

    TrayIconStateListener(UISettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        panel.bMinimiseToTray.setEnabled(panel.bShowTrayIcon.isSelected());
    }
}
