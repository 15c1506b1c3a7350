/*
 * Key listener for the navigator views. On Delete or Backspace it takes the active view's
 * selection and removes each node from the model, one at a time; other keys are ignored.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelNode;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

/**
 * Delete or Backspace in a view removes the selected nodes from the session.
 */
final class NavKeyAdapter extends KeyAdapter {
    private final AbstractSessionFrame owner;

    NavKeyAdapter(AbstractSessionFrame owner) {
        this.owner = owner;
    }

    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DELETE && e.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
            return;
        }
        List<ModelNode> selected = owner.activeNavigator().getSelectedItems();
        // A null list means no selection, so nothing is removed.
        if (selected != null) {
            for (ModelNode node : selected) {
                node.remove();
            }
        }
    }
}
