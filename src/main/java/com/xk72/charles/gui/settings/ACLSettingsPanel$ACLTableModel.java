package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.IPRange;
import com.xk72.charles.lib.IPRange$IPRangeFormatException;

import java.awt.Toolkit;

/**
 * The access control list: one editable column of IP addresses or subnets. An entry that does not
 * parse is refused with a beep and the old value stays.
 */
class ACLSettingsPanel$ACLTableModel extends AbstractRowsTableModel<IPRange> {

    final ACLSettingsPanel panel;

    ACLSettingsPanel$ACLTableModel(ACLSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public IPRange newRow() {
        return new IPRange();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public String getColumnName(int column) {
        return "IP Range";
    }

    @Override
    public Object getValueAt(int row, int column) {
        // String.valueOf turns a null row into "null" rather than throwing.
        return String.valueOf(getRowAt(row));
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        try {
            // Surrounding spaces are trimmed before parsing. If parsing fails, setRowAt is never
            // reached, so the row keeps its old value.
            setRowAt(row, IPRange.parseRange(String.valueOf(value).trim()));
        } catch (IPRange$IPRangeFormatException e) {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
