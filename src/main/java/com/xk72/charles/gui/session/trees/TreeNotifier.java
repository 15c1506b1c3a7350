package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Encapsulates a tree event that can be fired in a tree structure such as this. By implementing
 * different classes of this interface, the kind of event can be controlled.
 */
interface TreeNotifier {
    /**
     * Applies one kind of change for a child under the given parent path, updating the child list
     * and notifying listeners.
     */
    void handle(TreePath parentPath, List<ModelNode> children, ModelNode child);
}
