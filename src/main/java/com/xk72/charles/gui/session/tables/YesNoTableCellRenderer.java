/*
 * Shows a Boolean cell as a centred "Yes" or "No" and leaves any other value, null included,
 * blank.
 */
package com.xk72.charles.gui.session.tables;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Centred "Yes" or "No" for a Boolean; blank when there is no value.
 */
public class YesNoTableCellRenderer extends DefaultTableCellRenderer.UIResource {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Set after the superclass call so it replaces the text the superclass derived from the
        // value.
        setText(value instanceof Boolean ? ((Boolean) value ? "Yes" : "No") : null);
        setHorizontalAlignment(SwingConstants.CENTER);

        return this;
    }
}
