/*
 * Keeps the maximum messages field of the recording limits panel enabled exactly while the message
 * limit checkbox is ticked.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MaxMessagesToggleListener implements ItemListener {

    private RecordingSettingsPanel settingsPanel;
    private RecordingSettingsPanel$LimitsPanel limitsPanel;

    MaxMessagesToggleListener(RecordingSettingsPanel$LimitsPanel limitsPanel, RecordingSettingsPanel settingsPanel) {
        this.limitsPanel = limitsPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Only the enabled flag changes; whatever number is typed in the field stays there while
        // the field is disabled.
        limitsPanel.fMaxMessages.setEnabled(limitsPanel.cbLimitMessages.isSelected());
    }

}
