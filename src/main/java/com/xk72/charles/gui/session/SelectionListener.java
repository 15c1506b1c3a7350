package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;

import javax.swing.SwingUtilities;

/**
 * Selects a node that arrives in the session marked "Select", such as an edited copy or a
 * repeated request.
 */
final class SelectionListener implements ModelDescendantListener {
    private final AbstractSessionFrame owner;

    SelectionListener(AbstractSessionFrame owner) {
        this.owner = owner;
    }

    public final void modelDescendantAdded(ModelEvent e) {
        final ModelNode node = e.getSubject();
        // The marker is removed, so the node is selected only once even if it is added again.
        if (node != null && node.getProperty("Select") != null) {
            node.removeProperty("Select");
            // Deferred to the event thread, since the model event may arrive on another thread.
            SwingUtilities.invokeLater(() -> owner.select(node));
        }
    }

    public final void modelDescendantRemoved(ModelEvent e) {
    }

    public final void modelDescendantChanged(ModelEvent e) {
    }
}
