/*
 * Renders SequenceNumber cells as right-aligned formatted sizes of the wrapped long, after the
 * superclass has applied its usual styling. Any other value, including null, gives an empty cell.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.lib.ValueFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SizeTableCellRenderer extends DefaultTableCellRenderer.UIResource {
    private final ValueFormatter formatter = new ValueFormatter();
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof SequenceNumber) {
            setText(formatter.formatSize(((SequenceNumber) value).getValue()));
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            setText(null);
        }

        return this;
    }
}
