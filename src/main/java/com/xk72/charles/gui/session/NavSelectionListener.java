/*
 * Keeps the viewer pane and the selection actions in step with the active view's selection. Both
 * this listener and tab switches go through showSelection.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows what is selected in the active view under it, and fits the selection actions to it.
 */
final class NavSelectionListener implements ChangeListener {
    private final AbstractSessionFrame owner;

    NavSelectionListener(AbstractSessionFrame owner) {
        this.owner = owner;
    }

    public final void stateChanged(ChangeEvent e) {
        // Changes from the inactive view are ignored, since its selection is not the one shown.
        if (e.getSource() == owner.activeNavigator()) {
            showSelection(owner);
        }
    }

    static void showSelection(AbstractSessionFrame frame) {
        List<ModelNode> selected = frame.activeNavigator().getSelectedItems();
        // Null clears the viewer, one node gets the single-node view, and two or more get the list
        // view.
        if (selected == null) {
            frame.clearViewer();
        } else if (selected.size() == 1) {
            frame.viewModelNode(selected.get(0));
        } else {
            frame.viewModelNodes(selected);
        }
        frame.selectedNodes = selected;
        // Action switching is skipped while the frame has no switchboard.
        if (frame.actionSwitchboard != null) {
            frame.switchSelectionActions();
        }
    }
}
