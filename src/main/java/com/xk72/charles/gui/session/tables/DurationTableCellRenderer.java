/*
 * Renders a cell holding a Long as a compact duration string from UnitFormatter, right-aligned.
 * Any other value, null included, leaves the cell blank.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.lib.UnitFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned renderer that formats a Long of milliseconds as a duration.
 */
public class DurationTableCellRenderer extends DefaultTableCellRenderer.UIResource {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call sets up colours, border and font first. The text set below then
        // replaces the value's default string.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof Long) {
            setText(UnitFormatter.formatDurationCompact((Long) value));
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            // Non-Long values, null included, show nothing instead of the text the superclass
            // derived from the value.
            setText(null);
        }

        return this;
    }
}
