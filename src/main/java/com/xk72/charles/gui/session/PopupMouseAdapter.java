package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.model.ModelNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * Opens the context menu of the nodes under the pointer in a view, selecting the node clicked
 * first unless it is already selected.
 */
final class PopupMouseAdapter extends MouseAdapter {
    private final AbstractSessionFrame owner;

    PopupMouseAdapter(AbstractSessionFrame owner) {
        this.owner = owner;
    }

    public final void mousePressed(MouseEvent e) {
        popup(e);
    }

    public final void mouseReleased(MouseEvent e) {
        popup(e);
    }

    /**
     * Swing reports the popup trigger on press on some platforms and on release on others, so both
     * are checked.
     */
    private void popup(MouseEvent e) {
        NavigatorBase<ModelNode> navigator = NavigatorBase.navigatorOf(e.getComponent());
        // Components that belong to no navigator are ignored.
        if (!e.isPopupTrigger() || navigator == null) {
            return;
        }
        // The point is selected first, so the menu acts on what was clicked.
        navigator.selectAt(e.getX(), e.getY());
        List<ModelNode> selected = navigator.getSelectedItems();
        if (selected != null) {
            owner.showPopup(selected, navigator, e);
        }
    }
}
