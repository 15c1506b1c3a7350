/*
 * Backs the sets table: column 0 shows and sets each set's active flag, column 1 its name, and
 * every edit marks the model dirty and repaints the row.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewrite sets: whether each is active, and its name (both editable in the table).
 */
class RewriteTool$MySettingsPanel$RewriteSetsTableModel extends AbstractRowsTableModel<RewriteSet> {

    final RewriteTool$MySettingsPanel panel;

    RewriteTool$MySettingsPanel$RewriteSetsTableModel(RewriteTool$MySettingsPanel panel, List<RewriteSet> sets) {
        // The list is copied, not the sets: adding or removing rows leaves the caller's list
        // alone, but editing a cell changes the shared RewriteSet.
        super(new ArrayList<RewriteSet>(sets));
        this.panel = panel;
    }

    @Override
    public RewriteSet newRow() {
        return new RewriteSet();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Boolean.class makes JTable draw and edit column 0 as a check box.
        return column == 0 ? Boolean.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        RewriteSet set = getRowAt(row);
        return column == 0 ? (Object) set.isActive() : set.getName();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        RewriteSet set = getRowAt(row);
        // A null value clears the active flag; a null name would become the text "null".
        if (column == 0) set.setActive(Boolean.TRUE.equals(value));
        else set.setName(String.valueOf(value));
        setDirty();
        fireTableRowsUpdated(row, row);
    }
}
