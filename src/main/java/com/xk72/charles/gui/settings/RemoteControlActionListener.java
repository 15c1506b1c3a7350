/*
 * Action handler that asks the remote control settings panel to update its controls each time the
 * attached component fires an action.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoteControlActionListener implements ActionListener {

    private RemoteControlSettingsPanel panel;

    RemoteControlActionListener(RemoteControlSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.updateControls();
    }

}
