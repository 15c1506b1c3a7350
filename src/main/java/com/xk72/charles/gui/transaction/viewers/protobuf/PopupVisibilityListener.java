/*
 * Keeps the owner's popupShowing flag in step with its popup menu: it is set just before the menu
 * appears and cleared when the menu hides or is cancelled, so ProtobufTreeMouseHandler can ignore
 * clicks in the meantime.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class PopupVisibilityListener implements PopupMenuListener {
    private ProtobufTreeMouseHandler owner;

    PopupVisibilityListener(ProtobufTreeMouseHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        this.owner.popupShowing = true;
    }

    /**
     * Clears the flag whenever the menu closes, whether by cancel or by picking an item.
     */
    @Override
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        this.owner.popupShowing = false;
    }

    @Override
    public final void popupMenuCanceled(PopupMenuEvent e) {
        this.owner.popupShowing = false;
    }
}
