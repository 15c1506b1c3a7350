/*
 * Base for the three recording settings pages; it supplies RecordingConfiguration creation and
 * lookup for import and export. Export and import go through the owning RecordingSettingsPanel, so
 * any one page moves the limits, exclude and include settings together rather than only its own
 * part.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.RecordingConfiguration;

abstract class RecordingSettingsPanel$AbstractRecordingSettingsPanel extends AbstractImportExportSettingsPanel<RecordingConfiguration> {
    public RecordingSettingsPanel$AbstractRecordingSettingsPanel(RecordingSettingsPanel recordingSettingsPanel, String title) {
        super(title);
        this.recordingSettingsPanel = recordingSettingsPanel;
    }

    @Override
    protected RecordingConfiguration newConfiguration() {
        return new RecordingConfiguration();
    }

    @Override
    protected RecordingConfiguration getConfiguration() {
        return ctx.getConfiguration().getRecordingConfiguration();
    }

    @Override
    protected void configurationUpdated() {
    }

    /**
     * Starts from a new configuration, so any field the three pages do not write keeps the value a
     * fresh RecordingConfiguration holds.
     */
    @Override
    public RecordingConfiguration getExportConfiguration() {
        RecordingConfiguration configuration = newConfiguration();
        recordingSettingsPanel.limitsPanel.getPanelConfiguration(configuration);
        recordingSettingsPanel.excludePanel.getPanelConfiguration(configuration);
        recordingSettingsPanel.includePanel.getPanelConfiguration(configuration);
        return configuration;
    }

    @Override
    public void setImportedConfiguration(RecordingConfiguration configuration) {
        recordingSettingsPanel.limitsPanel.setPanelConfiguration(configuration);
        recordingSettingsPanel.excludePanel.setPanelConfiguration(configuration);
        recordingSettingsPanel.includePanel.setPanelConfiguration(configuration);
    }

	/**
	 * Set in the constructor and used to reach the sibling pages during import and export.
	 */
	final RecordingSettingsPanel recordingSettingsPanel;
}
