/*
 * Shows the import/export controls only while the selected settings tab implements
 * ImportExportPanel.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ImportExportVisibilityListener implements ChangeListener {

    private JPanel importExportPanel;

    private SettingsDialog dialog;

    ImportExportVisibilityListener(SettingsDialog dialog, JPanel importExportPanel) {
        this.dialog = dialog;
        this.importExportPanel = importExportPanel;
    }

    @Override
    public final void stateChanged(ChangeEvent changeevent) {
        SettingsPanel settingspanel = (SettingsPanel) dialog.tabPane.getSelectedComponent();
        // With no tab selected the component is null, the instanceof test fails, and the controls
        // are hidden.
        importExportPanel.setVisible(settingspanel instanceof ImportExportPanel);
    }
}
