/*
 * Paints tree labels in a comparison on the colour of each node's diff state. The colour is worked
 * out for the value before the superclass renders it, and getBackgroundNonSelectionColor returns
 * it, so both depend on the same render call.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;

/**
 * Tree labels of a comparison, on the colour of how their node differs.
 */
public class DiffCharlesTreeCellRenderer extends CharlesTreeCellRenderer {

    private Color background;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Another model type, or a SAME node (for which colorOf gives null), falls back to the
        // default background.
        background = tree.getModel() instanceof DiffTreeTableModel ? DiffJTreeTable.colorOf(((DiffTreeTableModel) tree.getModel()).getState(value)) : null;
        return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    }

    @Override
    public Color getBackgroundNonSelectionColor() {
        return background != null ? background : super.getBackgroundNonSelectionColor();
    }
}
