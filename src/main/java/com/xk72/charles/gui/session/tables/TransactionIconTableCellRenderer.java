/*
 * Draws a centred icon and no text for a ModelNode cell. IconManager picks an icon token for the
 * node and IconUtils loads it from the "tree" set, falling back to "generic" when the token is
 * null; values that are not nodes get no icon.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.IconManager;
import com.xk72.charles.gui.lib.IconUtils;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionIconTableCellRenderer extends DefaultTableCellRenderer.UIResource {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof ModelNode) {
            String token = IconManager.getIcon((ModelNode) value);
            if (token != null) {
                setIcon(IconUtils.getIcon(token, "tree"));
            } else {
                setIcon(IconUtils.getIcon("generic", "tree"));
            }
        } else {
            setIcon(null);
        }
        // Runs on every call, so any text and border set by the superclass are cleared and the
        // icon stays centred.
        setText(null);
        setBorder(null);
        setHorizontalAlignment(SwingConstants.CENTER);

        return this;
    }
}
