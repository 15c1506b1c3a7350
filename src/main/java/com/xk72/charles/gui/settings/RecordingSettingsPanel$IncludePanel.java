/*
 * Settings page that edits the recording include list as a table of location patterns, read from
 * and written to the configuration's recordHosts. getPanelConfiguration turns the current rows
 * into a LocationPatternConfiguration. setPanelConfiguration loads rows the other way.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;

import java.util.Collections;
import java.util.List;

class RecordingSettingsPanel$IncludePanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel {
    private final LocationsTableHelper includeTable;

    public RecordingSettingsPanel$IncludePanel(RecordingSettingsPanel recordingSettingsPanel) {
        super(recordingSettingsPanel, CharlesContext.getInstance().getBundle().getString("settings.recording.include.name"));

        includeTable = new LocationsTableHelper();
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.include.help"));
        setLayout(FormUtils.wideLayout());

        includeTable.setBorderTitle("Include Locations");
        includeTable.setDescription(ctx.getBundle().getString("settings.recording.include.blurb"));
        includeTable.addTo(this);
    }


    @Override
    protected void getPanelConfiguration(RecordingConfiguration configuration) {
        // The table rows become a new LocationPatternConfiguration that replaces the record list.
        configuration.setRecordHosts(new LocationPatternConfiguration(includeTable.getModel().getRows()));
    }

    @Override
    protected void setPanelConfiguration(RecordingConfiguration configuration) {
        // The patterns are sorted with LocationPatternComparator before they fill the table, so
        // the table lists them in that comparator's order rather than in stored order.
        List patterns = com.xk72.util.ListUtils.copy(configuration.getRecordHosts().getLocationPatterns());
        Collections.sort(patterns, new com.xk72.net.LocationPatternComparator());
        includeTable.getModel().setRows(patterns);
    }
}
