/*
 * Mouse handler for AMF tree tables. The platform popup trigger, on either press or release, opens
 * the transaction's context menu. A double-click on column 2 shows the full value, and a
 * double-click on column 1 follows an AMF reference to its source node in the model, expanding and
 * selecting that node.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFReference;
import com.xk72.amf.AMFReferenceSource;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.lib.NamedNode;
import com.xk72.charles.model.Transaction;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

public final class AMFTreeMouseHandler extends MouseAdapter {
    private final AMFTreeModel model;
    private final Transaction transaction;

    public AMFTreeMouseHandler(AMFTreeModel model, Transaction transaction) {
        this.model = model;
        this.transaction = transaction;
    }

    @Override
    public final void mousePressed(MouseEvent mouseEvent) {
        // The popup trigger is checked on both press and release because platforms differ in which
        // of the two events carries it.
        if (mouseEvent.isPopupTrigger()) {
            new TransactionViewerPopupMenu(transaction).show(mouseEvent);
        }
    }

    @Override
    public final void mouseReleased(MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) {
            new TransactionViewerPopupMenu(transaction).show(mouseEvent);
        }
    }

    @Override
    public final void mouseClicked(MouseEvent mouseEvent) {
        JTreeTable table;
        // The event source is cast to JTreeTable, so this handler may only be attached to tree
        // tables.
        table = (JTreeTable) mouseEvent.getSource();
        if (mouseEvent.getClickCount() == 2) {
            Point point;
            point = mouseEvent.getPoint();
            int row = table.rowAtPoint(point);
            int column = table.columnAtPoint(point);
            if (column == 2) {
                Object valueAt;
                valueAt = table.getValueAt(row, column);
                ColumnMouseListener.showValue(valueAt, point, table);
            } else if (column == 1) {
                Object valueAt;
                // The possible reference is read from column 0 of the clicked row, not from column
                // 1, and is unwrapped from its NamedNode if it has one.
                valueAt = table.getValueAt(row, 0);
                if (valueAt instanceof NamedNode) {
                    valueAt = ((NamedNode) valueAt).getValue();
                }
                if (valueAt instanceof AMFReference) {
                    AMFReferenceSource reference;
                    if ((reference = ((AMFReference) valueAt).getSource()) != null) {
                        TreePath treePath;
                        // Only the parent path is expanded, which is enough to reveal the source
                        // row, before the row is selected and scrolled into view. A missing path
                        // or a missing source is reported as an error instead.
                        if ((treePath = model.findPath(reference)) != null) {
                            table.getTree().expandPath(treePath.getParentPath());
                            table.getTree().setSelectionPath(treePath);
                            table.scrollRectToVisible(table.getTree().getPathBounds(treePath));
                        } else {
                            CharlesContext.getInstance().error("Failed to find reference source for this node");
                        }
                    } else {
                        CharlesContext.getInstance().error("This reference has no source");
                    }
                }
            }
        }
    }
}
