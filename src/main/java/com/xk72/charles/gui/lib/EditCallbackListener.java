package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * When the edit dialog is saved, hands the panel's value to the callback.
 */
final class EditCallbackListener<T> implements ChangeListener {

    private final AbstractSettingsFormPanel<T> panel;
    private final RowEditCallback<T> callback;

    EditCallbackListener(AbstractSettingsFormPanel<T> panel, RowEditCallback<T> callback) {
        this.panel = panel;
        this.callback = callback;
    }

    public final void stateChanged(ChangeEvent e) {
        // Every change event hands over a fresh value read from the panel; the event itself is not
        // read.
        callback.accept(panel.getValue());
    }
}
