/*
 * Keeps a tree view of a session in step with the session's model events. The constructor builds a
 * SessionTreeModel and registers for both direct-child and descendant events. Direct-child events
 * are forwarded to the descendant handlers, and each handler queues an AddChildTask,
 * RemoveChildTask or RefreshNodeTask with SwingUtilities.invokeLater. The tasks call the model on
 * the event thread in the order they were queued. Comparator changes are queued the same way,
 * while reads such as getComparator and findTreePath go to the model directly.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.NavigatorSource;
import com.xk72.charles.gui.navigator.NavigatorTreeModel;
import com.xk72.charles.gui.session.HostFilter;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelDescendantListener2;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import java.util.Comparator;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Structure tree of a session, updated on the event thread as the session model changes.
 */
public final class SessionStructureTreeModel extends NavigatorTreeModel<ModelNode>
                implements NavigatorSource, ModelDescendantListener, ModelDescendantListener2 {

    private static Logger log;

    static {
        Logger.getLogger("com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder");
    }

    /**
     * Package-private so that the queued tasks can reach it.
     */
    final SessionTreeModel model;

    public SessionStructureTreeModel(Session session, HostFilter hostFilter) {
        model = new SessionTreeModel(hostFilter, session);
        session.addModelListener(this);
        session.addModelDescendantListener(this);
    }

    public final Comparator<ModelNode> getComparator(ModelNode n) {
        return model.getComparator2(n);
    }

    public final void setComparatorLater(ModelNode parent, Comparator<ModelNode> c) {
        SwingUtilities.invokeLater(new SetComparatorTask(this, parent, c));
    }

    @Override
    public final TreeModel getTreeModel() {
        return model;
    }

    private TreePath getTreePathFor(ModelNode transactionOrFilter) {
        return model.getPath(transactionOrFilter);
    }

    // Session and Node Model Listener-related methods

    @Override
    public final void modelChildAdded(ModelEvent e) {
        modelDescendantAdded(e);
    }

    @Override
    public final void modelChanged(ModelEvent e) {
        modelDescendantChanged(e);
    }

    @Override
    public final void modelChildRemoved(ModelEvent e) {
        modelDescendantRemoved(e);
    }

    @Override
    public final void modelDescendantAdded(ModelEvent e) {
        final ModelNode parent = (ModelNode) e.getSource();
        final ModelNode child = e.getSubject();
        // The parent is the event source and the added node is its subject; both are captured now
        // and applied later on the event thread.
        SwingUtilities.invokeLater(new AddChildTask(this, parent, child));
    }

    @Override
    public final void modelDescendantChanged(ModelEvent e) {
        if (!e.isPeripheralChange()) {
            // peripheral changes don't affect the structure tree
            final ModelNode node = (ModelNode) e.getSource();
            SwingUtilities.invokeLater(new RefreshNodeTask(this, node));
        }
    }

    @Override
    public final void modelDescendantRemoved(ModelEvent e) {
        final ModelNode parent = (ModelNode) e.getSource();
        final ModelNode child = e.getSubject();
        SwingUtilities.invokeLater(new RemoveChildTask(this, parent, child));
    }

    @Override
    public final TreePath findTreePath(Object row) {
        final ModelNode n = (ModelNode) row;
        return model.getPath(n);
    }
}
