package com.xk72.charles.gui.settings;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * A modal settings dialog opened from another dialog (e.g. to edit one row of a table): OK
 * applies the panel but leaves saving the configuration to the dialog it came from.
 */
public class SettingsDialog$SubSettingsDialog extends SettingsDialog {

    public SettingsDialog$SubSettingsDialog(Component parent, String title, SettingsPanel panel) {
        // A Window parent becomes the owner itself, and a null parent leaves the dialog without an
        // owner. Any other component gives the window that contains it.
        super(parent instanceof Window || parent == null ? (Window) parent : SwingUtilities.getWindowAncestor(parent), title, panel);
        setModal(true);
        setSaveConfig(false);
    }

}
