/*
 * Delivers an update only to listeners that implement TreeEventListener, through treeNodeUpdated;
 * other TreeModelListeners receive nothing. dispatchChange also uses it when a change must be
 * reported on an ancestor whose children were never loaded. If the child is not in the list,
 * nothing is sent.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.tree.TreeEventListener;
import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * TreeNotifier that passes the event only to listeners which are TreeEventListeners.
 */
final class TreeCustomNotifier implements TreeNotifier {
    private AbstractSessionTreeModel owner;

    TreeCustomNotifier(AbstractSessionTreeModel owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(TreePath parentPath, List<ModelNode> children, ModelNode child) {
        TreeModelEvent e = owner.createEvent(parentPath, children, child);

        if (e != null) {
            for (TreeModelListener l : owner.listeners) {
                if (l instanceof TreeEventListener) {
                  ((TreeEventListener) l).treeNodeUpdated(e);
                }
            }
        }
    }
}
