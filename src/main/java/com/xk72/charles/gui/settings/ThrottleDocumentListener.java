/*
 * Passes all three kinds of document event (insertion, removal and attribute change) to the owning
 * ThrottleConfigurationPanel's fieldsChanged, so the owner recomputes its state after every edit.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Notifies the owning throttle panel whenever the text of a watched field changes.
 */
final class ThrottleDocumentListener implements DocumentListener {

    private ThrottleSettingsPanel panel;
    private ThrottleConfigurationPanel owner;

    ThrottleDocumentListener(ThrottleConfigurationPanel panel, ThrottleSettingsPanel throttleSettingsPanel) {
        this.owner = panel;
    }

    public final void changedUpdate(DocumentEvent e) {
        owner.fieldsChanged();
    }

    public final void insertUpdate(DocumentEvent e) {
        owner.fieldsChanged();
    }

    public final void removeUpdate(DocumentEvent e) {
        owner.fieldsChanged();
    }

}
