/*
 * Shows a popup menu of row edits over a table whose model must be
 * CookieEditor.EditableCookieTableModel. Both press and release are checked because Swing
 * platforms differ on which of the two events is the popup trigger. A click on empty space below
 * the rows offers only "Insert New". A click on a row offers "Delete", "Insert Before" and "Insert
 * After" for that row's model index.
 */
package com.xk72.charles.gui.transaction.editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

final class TablePopupListener extends MouseAdapter {

    private JTable table;
    private CookieEditor editor;

    TablePopupListener(CookieEditor editor, JTable table) {
        this.table = table;
    }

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
        final int row = table.rowAtPoint(e.getPoint());
        // rowAtPoint returns -1 off the rows. Otherwise the view row is converted to a model
        // index, so a sorted or filtered view still affects the cookie that was clicked.
        final int mRow = row < 0 ? -1 : table.convertRowIndexToModel(row);
        // The cast requires this model type; any other table model throws ClassCastException when
        // the popup opens.
        final CookieEditor.EditableCookieTableModel model = (CookieEditor.EditableCookieTableModel)table.getModel();

        final JPopupMenu popup = new JPopupMenu();

        if (mRow < 0) {
            popup.add(
                    new AbstractAction("Insert New"){
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            model.addCookie();
                        }
                    }
            );
        } else {
            popup.add(
                    new AbstractAction("Delete"){
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // mRow was captured when the menu opened, so the action uses the row
                            // that was clicked even if the selection changes later.
                            model.removeCookie(mRow);
                        }
                    }
            );
            popup.add(
                    new AbstractAction("Insert Before"){
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            model.insertCookie(mRow);
                        }
                    }
            );
            popup.add(
                    new AbstractAction("Insert After"){
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Inserting after means inserting at the next index: a click on model
                            // row 2 inserts at 3.
                            model.insertCookie(mRow + 1);
                        }
                    }
            );
        }

        // Shown at the click position on the component that received the event.
        popup.show((Component)e.getSource(), e.getX(), e.getY());
    }
}
