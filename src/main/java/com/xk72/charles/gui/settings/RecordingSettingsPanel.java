/*
 * Creates the limits, exclude and include recording pages and gives each one this owner, so its
 * import and export can reach the other two. getPanels returns them in limits, include, exclude
 * order.
 */
package com.xk72.charles.gui.settings;

public final class RecordingSettingsPanel {
	final RecordingSettingsPanel$LimitsPanel limitsPanel;
    final RecordingSettingsPanel$ExcludePanel excludePanel;
    final RecordingSettingsPanel$IncludePanel includePanel;

    public RecordingSettingsPanel() {
        limitsPanel = new RecordingSettingsPanel$LimitsPanel(this);
        excludePanel = new RecordingSettingsPanel$ExcludePanel(this);
        includePanel = new RecordingSettingsPanel$IncludePanel(this);
    }

    public final SettingsPanel[] getPanels() {
        return new SettingsPanel[]{limitsPanel, includePanel, excludePanel};
    }
}
