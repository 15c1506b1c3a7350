package com.xk72.charles.gui.transaction.viewers.protobuf;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Sets the owner flag while the popup menu is visible.
 */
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
     * Only cancel clears the flag; a menu closed by picking an item leaves popupShowing true, so
     * later clicks stay ignored.
     */
    @Override
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

    @Override
    public final void popupMenuCanceled(PopupMenuEvent e) {
        this.owner.popupShowing = false;
    }
}
