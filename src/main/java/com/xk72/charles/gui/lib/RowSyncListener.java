/*
 * Copies a form panel's current value into a row table model on each change event. Built with
 * index -1, it appends a new row; otherwise it replaces the row at that index.
 */
package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RowSyncListener implements ChangeListener {

    private int index;
    private RowTableModel model;
    private AbstractSettingsFormPanel panel;

    RowSyncListener(AbstractSettingsFormPanel panel, int index, RowTableModel model) {
        this.panel = panel;
        this.index = index;
        this.model = model;
    }

    public final void stateChanged(ChangeEvent changeevent) {
        if (index == -1) {
            model.addRow(panel.getValue());
        } else {
            model.setRowAt(index, panel.getValue());
        }
    }
}
