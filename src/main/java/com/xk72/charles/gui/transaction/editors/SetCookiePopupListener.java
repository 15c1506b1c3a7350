/*
 * Shows a popup menu over the Set-Cookie tree table. One item adds a cookie through the table's
 * CookieTreeTableModel, and a second removes the node under the pointer when one was found there.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.treetable.JTreeTable;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * The Set-Cookie editor's popup: add a cookie, or delete the one clicked.
 */
final class SetCookiePopupListener extends MouseAdapter {

    private final JTreeTable table;

    SetCookiePopupListener(CookieTextEditor editor, JTreeTable table) {
        this.table = table;
    }

    /**
     * isPopupTrigger depends on the platform, so both press and release are checked and the menu
     * opens on whichever one triggers it.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger())
            showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
            showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        // The model is read from the table at each popup, so the items act on the model shown at
        // that moment.
        final CookieTreeTableModel model = (CookieTreeTableModel) table.getTreeTableModel();
        // When no node is found under the pointer, only Add Cookie is offered.
        final Object node = table.nodeForRow(table.rowAtPoint(e.getPoint()));
        JPopupMenu popup = new JPopupMenu();
        popup.add(new AbstractAction("Add Cookie") {
            public void actionPerformed(ActionEvent ev) {
                model.addCookie();
            }
        });
        if (node != null) {
            popup.add(new AbstractAction("Delete") {
                public void actionPerformed(ActionEvent ev) {
                    model.removeCookie(node);
                }
            });
        }
        popup.show(e.getComponent(), e.getX(), e.getY());
    }
}
