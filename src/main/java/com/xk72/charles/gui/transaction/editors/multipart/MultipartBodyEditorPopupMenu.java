/*
 * Builds the right-click menu for the multipart editor's tree table: it finds the node under the
 * click and offers actions that change the parts through the table model. Add Part is always
 * offered. Delete appears only when the click lands on a row whose first-column value is a
 * MultipartNameValue.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class MultipartBodyEditorPopupMenu extends TransactionViewerPopupMenu {
    private final JTreeTable table;

    public MultipartBodyEditorPopupMenu(Transaction transaction, JTreeTable treeTable) {
        super(transaction);
        this.table = treeTable;
    }

    @Override
    protected void prepare(MouseEvent e) {
        Component c = (Component) e.getSource();
        // The cast expects the tree's model to be a MultipartBodyTableModel, which
        // MultipartBodyEditor installs.
        final MultipartBodyTableModel model = (MultipartBodyTableModel) table.getTree().getModel();
        final Object node;
        // A click from another component, or below the last row, gives no node, so only Add Part
        // is shown.
        if (c == table) {
            Point point = e.getPoint();
            int row = table.rowAtPoint(point);
            if (row < 0) {
                node = null;
            } else {
                node = table.getValueAt(row, 0);
            }
        } else {
            node = null;
        }

        add(new AbstractAction("Add Part") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.addPart();
            }
        });

        if (node instanceof MultipartNameValue) {
            add(new AbstractAction("Delete") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The node captured when the menu was prepared is the one deleted.
                    model.deletePart((MultipartNameValue) node);
                }
            });
        }
    }
}
