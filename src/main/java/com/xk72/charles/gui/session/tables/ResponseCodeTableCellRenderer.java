/*
 * Centres a response code in its cell and paints it red when it is an Integer of 400 or more on an
 * unselected row. Selected rows keep the colours the superclass set.
 */
package com.xk72.charles.gui.session.tables;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Centred renderer for HTTP response codes; error codes (400 and up) are red unless selected.
 */
public class ResponseCodeTableCellRenderer extends DefaultTableCellRenderer.UIResource {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        setHorizontalAlignment(SwingConstants.CENTER);
        // For example, 404 turns red and 302 takes the table's foreground. The else branch is
        // needed because one component paints every cell, so red would otherwise carry over to
        // later cells.
        if (!isSelected && value instanceof Integer && (Integer) value >= 400) {
            setForeground(Color.red);
        } else if (!isSelected) {
            setForeground(table.getForeground());
        }

        return this;
    }
}
