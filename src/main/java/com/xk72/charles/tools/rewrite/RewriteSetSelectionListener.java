/*
 * Builds a fresh RewriteSetPanel for the selected set, found through the table model, and hands it
 * to the settings panel.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the selected rewrite set in the editor beside the sets table (an empty panel without a
 * selection).
 */
final class RewriteSetSelectionListener implements ListSelectionListener {

    private final RewriteTool$MySettingsPanel panel;
    private final RewriteSetsTableHelper setsTable;

    RewriteSetSelectionListener(RewriteTool$MySettingsPanel panel, RewriteTool tool, RewriteSetsTableHelper setsTable) {
        this.panel = panel;
        this.setsTable = setsTable;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips the events fired while a selection is still being dragged, so the editor is built
        // once per final selection.
        if (e.getValueIsAdjusting()) return;
        int row = setsTable.getTable().getSelectedRow();
        // The view row is converted to the model row because the table's rows may be sorted or
        // filtered.
        RewriteSet set = row >= 0 ? setsTable.getTableModel().getRowAt(setsTable.getTable().convertRowIndexToModel(row)) : null;
        panel.showRightPanel(set != null ? new RewriteSetPanel(set) : new JPanel());
    }
}
