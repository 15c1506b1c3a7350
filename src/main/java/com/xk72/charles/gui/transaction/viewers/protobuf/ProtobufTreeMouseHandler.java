/*
 * Handles mouse input on protobuf tree tables. A popup trigger on press or release opens the popup
 * menu, and a double click shows the clicked row's full text. popupShowing is written by the
 * PopupVisibilityListener registered in the constructor and read here to drop clicks while the
 * menu is open; it is volatile.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.session.popups.AbstractModelNodePopupMenu;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ProtobufTreeMouseHandler extends MouseAdapter {
    private final AbstractModelNodePopupMenu popupMenu;
    volatile boolean popupShowing = false;

    public ProtobufTreeMouseHandler(AbstractModelNodePopupMenu ownerMenu) {
        this.popupMenu = ownerMenu;
        this.popupMenu.addPopupMenuListener(new PopupVisibilityListener(this));
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // Both press and release are checked because platforms differ in which one reports the
        // popup trigger.
        if (e.isPopupTrigger()) popupMenu.show(e);
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) popupMenu.show(e);
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        JTreeTable organizer = ((JTreeTable)e.getSource());
        if (popupShowing) {
            // ignore clicks while the popup menu is marked as showing
            return;
        }
        if (e.getClickCount() == 2) {
            Point clickPoint = e.getPoint();
            int row = organizer.rowAtPoint(clickPoint);
            // Column 0 holds the tree node, and only ProtobufNode values have text to show.
            Object value = organizer.getValueAt(row, 0);
            if (value == null || !(value instanceof ProtobufNode)) return;
            String jsValue = ((ProtobufNode)value).getFullText();
            // A null full text is shown as an empty string.
            if (jsValue == null) jsValue = "";
            ColumnMouseListener.showValue(jsValue, clickPoint, organizer);
        }
    }
}
