/*
 * Tree table for one side of a comparison. Rows look like a plain JTreeTable until prepareStyle is
 * called. After that, prepareRenderer paints each unselected row with the colour that colorOf maps
 * from the node's state in the DiffTreeTableModel. The tree renderer and LineDiffer also use
 * colorOf, so every diff view shares these colours.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.table.TableCellRenderer;

/**
 * A tree table of one side of a comparison; once prepared, its rows are coloured by how they
 * differ from the other side.
 */
public class DiffJTreeTable extends JTreeTable {

    static final Color CHANGED = new Color(255, 245, 190);
    static final Color ONLY = new Color(210, 245, 210);
    static final Color MISSING = new Color(235, 235, 235);

    private boolean styled;

    public DiffJTreeTable(TreeTableModel model) {
        super(model);
    }

    public void prepareStyle() {
        styled = true;
        setShowHorizontalLines(false);
        repaint();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        // Selected rows keep the selection colour. Other rows always get a background set, the
        // table's own for SAME, because a renderer is reused and would otherwise keep the previous
        // row's colour.
        if (styled && !isRowSelected(row)) {
            Object node = nodeForRow(row);
            // Once styled, the model must be a DiffTreeTableModel, because its state is read
            // through this cast.
            Color color = node != null ? colorOf(((DiffTreeTableModel) getTreeTableModel()).getState(node)) : null;
            c.setBackground(color != null ? color : getBackground());
        }
        return c;
    }

    /**
     * SAME and any unknown state give null, which callers treat as "use the normal background".
     */
    static Color colorOf(int state) {
        switch (state) {
            case DiffTreeTableModel.CHANGED: return CHANGED;
            case DiffTreeTableModel.ONLY: return ONLY;
            case DiffTreeTableModel.MISSING: return MISSING;
            default: return null;
        }
    }
}
