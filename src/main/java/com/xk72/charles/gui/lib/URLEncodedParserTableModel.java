/*
 * Shows parsed URL-encoded parameters as a read-only, two-column table of names and values. It
 * reads straight from the given UrlEncodedParams on each call, so the rows follow the parser's
 * current size.
 */
package com.xk72.charles.gui.lib;

import javax.swing.table.AbstractTableModel;

import com.xk72.charles.lib.UrlEncodedParams;

public class URLEncodedParserTableModel extends AbstractTableModel {

    private final UrlEncodedParams parser;

    public URLEncodedParserTableModel(UrlEncodedParams parser) {
        this.parser = parser;
    }

    public int getColumnCount() {
        return 2;
    }

    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    public String getColumnName(int columnIndex) {
        return columnIndex == 0 ? "Name" : "Value";
    }

    public int getRowCount() {
        return parser.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Any column other than 0 returns the parameter's value.
        return columnIndex == 0 ? parser.get(rowIndex).getName() : parser.get(rowIndex).getValue();
    }
}
