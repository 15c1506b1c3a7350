/*
 * Opens a new settings dialog holding just the sequence settings panel, parented on the main
 * window, each time it is triggered.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SequenceSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the sequence settings.
 */
final class SettingsActionListener implements ActionListener {
    private final AbstractSessionFrame owner;

    SettingsActionListener(AbstractSessionFrame owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        new SettingsDialog(CharlesFrame.getInstance(), new SequenceSettingsPanel()).setVisible(true);
    }
}
