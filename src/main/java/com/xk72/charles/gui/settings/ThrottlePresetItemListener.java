/*
 * Handles selection changes on a throttle preset chooser. A preset is applied only for a SELECTED
 * event whose item is a ThrottlePreset and only while the owner's updating flag is clear; the
 * owner is refreshed after every event.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Applies a newly selected throttle preset to the owning panel and then refreshes it.
 */
final class ThrottlePresetItemListener implements ItemListener {

    private ThrottleSettingsPanel panel;
    private ThrottleConfigurationPanel owner;

    ThrottlePresetItemListener(ThrottleConfigurationPanel panel, ThrottleSettingsPanel throttleSettingsPanel) {
        this.owner = panel;
    }

    public final void itemStateChanged(ItemEvent e) {
        // The updating flag stops selections made while the owner is updating from applying a
        // preset again. Deselection events and non-preset items still lead to a refresh.
        if (e.getStateChange() == ItemEvent.SELECTED && !owner.updating) {
            final Object item = e.getItem();
            if (item instanceof ThrottlingConfiguration.ThrottlePreset) {
                owner.applyPreset((ThrottlingConfiguration.ThrottlePreset) item);
            }
        }
        owner.refresh();
    }

}
