/*
 * Keeps the session's transactions, and nodes that have a source transaction, in arrival order,
 * and mirrors the filtered, size-limited subset into a subclass's representation. allNodes holds
 * every such node seen; nodes holds the shown ones in allNodes order; representations maps each
 * shown node to what insertNode returned. Model events are re-queued onto the Swing event thread
 * with invokeLater, where show and hide keep nodes, representations and the subclass calls in
 * step. Registered navigators are consulted for each newly shown node so that selection can follow
 * it.
 */
package com.xk72.charles.gui.session.model;

import com.common.navigation.NavigatorRef;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.navigator.NavigatorHost;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.model.EarliestStartTimeComparator;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Sourced;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * The transactions of a session in the order they arrived, for the sequence views. A subclass
 * keeps a representation of each node shown (a table row, a tree node). The filter and the
 * maximum choose which nodes are shown; the list changes on the event thread only.
 */
public abstract class AbstractSessionModel implements NavigatorHost, ModelDescendantListener {
    protected final Session session;
    private final Navigable navigable;
    /**
     * Every transaction of the session, shown or not.
     */
    private final List<ModelNode> allNodes = new ArrayList<ModelNode>();
    /**
     * The nodes shown, in the order of allNodes.
     */
    protected final List<ModelNode> nodes = new ArrayList<ModelNode>();
    /**
     * Keyed by identity, so nodes that are equal but distinct keep separate representations.
     */
    private final Map<ModelNode, Object> representations = new IdentityHashMap<ModelNode, Object>();
    /**
     * Copy-on-write, so registering or unregistering while added loops over the list does not
     * disturb the loop.
     */
    private final List<NavigatorRef<ModelNode>> navigators = new CopyOnWriteArrayList<NavigatorRef<ModelNode>>();
    private TransactionFilter filter;
    private int maxTransactions;
    /**
     * True only inside rebuild, and reset in its finally block.
     */
    private boolean updating;

    /**
     * The navigable is asked to select each new node while a navigator of this model has the last
     * node selected.
     */
    public AbstractSessionModel(Session session, Navigable navigable) {
        // The subclass model must exist before any node is shown, because added calls insertNode.
        // The listener is registered before existing nodes are scanned; a node that arrives in
        // between is reached both ways, and added skips the second one.
        this.session = session;
        this.navigable = navigable;
        createModel();
        session.addModelDescendantListener(this);
        List<ModelNode> existing = new ArrayList<ModelNode>();
        collect(session, existing);
        // Sorting by earliest start time gives the initial list in start order rather than in tree
        // order.
        Collections.sort(existing, new EarliestStartTimeComparator());
        for (ModelNode node : existing) {
            added(node);
        }
    }

    protected abstract void createModel();

    /**
     * Shows the node at the index (nodes already holds it there); returns its representation.
     */
    protected abstract Object insertNode(ModelNode node, int index);

    /**
     * Drops the representation of the node that was at the index (nodes no longer holds it).
     */
    protected abstract void removeNode(int index, Object representation);

    protected abstract void representationChanged(ModelNode node, Object representation);

    protected final Object getRootObject() {
        return session;
    }

    protected final Object getRepresentation(ModelNode node) {
        return representations.get(node);
    }

    public final int indexOf(ModelNode node) {
        return nodes.indexOf(node);
    }

    public final int getNodeCount() {
        return nodes.size();
    }

    /**
     * True while the filter or the maximum is being applied.
     */
    public final boolean isUpdating() {
        return updating;
    }

    /**
     * Null shows every transaction.
     */
    public final void setFilter(TransactionFilter filter) {
        this.filter = filter;
        // Rebuilds the shown list immediately, so it belongs on the event thread like the queued
        // updates.
        rebuild();
    }

    /**
     * Shows only the newest transactions; 0 for no limit.
     */
    public final void setMaxTransactions(int maxTransactions) {
        // A value of 0 or below turns the limit off, since trim and rebuild only test
        // maxTransactions > 0.
        this.maxTransactions = maxTransactions;
        rebuild();
    }

    @Override
    public final void register(NavigatorRef ref) {
        navigators.add(ref);
    }

    @Override
    public final void unregister(NavigatorRef ref) {
        navigators.remove(ref);
    }

    @Override
    public final void modelDescendantAdded(ModelEvent e) {
        final ModelNode child = e.getSubject();
        // The subject counts only if it is a transaction or a sourced node, but its descendants
        // are collected too, because a whole subtree can arrive at once. Each one goes through
        // added, which ignores nodes it already knows.
        SwingUtilities.invokeLater(() -> {
            List<ModelNode> added = new ArrayList<ModelNode>();
            if (isSequenceNode(child)) {
                added.add(child);
            }
            collect(child, added);
            for (ModelNode node : added) {
                added(node);
            }
        });
    }

    @Override
    public final void modelDescendantRemoved(ModelEvent e) {
        final ModelNode child = e.getSubject();
        SwingUtilities.invokeLater(() -> {
            List<ModelNode> removed = new ArrayList<ModelNode>();
            // The subject is added unconditionally. allNodes.remove returns false for nodes that
            // were never tracked, so those are skipped, and hide does nothing for nodes that are
            // not shown.
            removed.add(child);
            collect(child, removed);
            for (ModelNode node : removed) {
                if (allNodes.remove(node)) {
                    hide(node);
                }
            }
        });
    }

    @Override
    public final void modelDescendantChanged(ModelEvent e) {
        // Uses the event source, where the add and remove handlers use the subject.
        final ModelNode node = (ModelNode) e.getSource();
        SwingUtilities.invokeLater(() -> {
            // Changes to nodes that are not tracked are ignored.
            if (!allNodes.contains(node)) {
                return;
            }
            int index = nodes.indexOf(node);
            // A transaction may match the filter only once more of it has arrived.
            if (!accepts(node)) {
                hide(node);
            } else if (index >= 0) {
                representationChanged(node, representations.get(node));
            } else {
                // Finds the insertion point by walking allNodes up to the node and counting the
                // shown nodes met before it. This works because nodes keeps allNodes order.
                // Example: with allNodes A,B,C,D and A,D shown, a newly accepted C gets position
                // 1, giving A,C,D.
                int position = 0;
                for (ModelNode n : allNodes) {
                    if (n == node) {
                        break;
                    }
                    if (position < nodes.size() && nodes.get(position) == n) {
                        position++;
                    }
                }
                show(node, position);
                // Showing one more node can exceed the maximum, so the oldest shown nodes are
                // dropped. If the node landed at index 0, it may be the one dropped.
                trim();
            }
        });
    }

    /**
     * Tracks each node once and, if the filter accepts it, appends it to the end of the shown
     * list. Then, for each navigator, it either completes a pending selection of this node or,
     * when the navigator reports isNavigable, asks the navigable to select the node.
     */
    private void added(ModelNode node) {
        if (allNodes.contains(node)) {
            return;
        }
        allNodes.add(node);
        if (!accepts(node)) {
            return;
        }
        show(node, nodes.size());
        trim();
        // With several navigable navigators, navigable.select can be called once per navigator for
        // the same node.
        for (NavigatorRef<ModelNode> ref : navigators) {
            NavigatorBase<ModelNode> navigator = (NavigatorBase<ModelNode>) ref.get();
            if (ref.takePending(node)) {
                navigator.selectItem(node);
            } else if (navigator.isNavigable()) {
                navigable.select(node);
            }
        }
    }

    private void show(ModelNode node, int index) {
        // nodes is updated before insertNode is called, because insertNode expects the node to
        // already be at that index.
        nodes.add(index, node);
        representations.put(node, insertNode(node, index));
    }

    private void hide(ModelNode node) {
        // A node that is not shown is left alone. Otherwise it leaves nodes before removeNode is
        // called, as removeNode expects.
        int index = nodes.indexOf(node);
        if (index >= 0) {
            nodes.remove(index);
            removeNode(index, representations.remove(node));
        }
    }

    private void trim() {
        // Drops from the front, the oldest shown node, until the list is within the limit.
        while (maxTransactions > 0 && nodes.size() > maxTransactions) {
            hide(nodes.get(0));
        }
    }

    /**
     * Builds the wanted list from the accepted nodes of allNodes, keeping only the last
     * maxTransactions. It then hides shown nodes that are not wanted and inserts the missing ones
     * where the lists differ. Example: shown A,C and wanted B,C,D: A is hidden, B goes in at 0, C
     * matches, and D is appended.
     */
    private void rebuild() {
        updating = true;
        try {
            List<ModelNode> wanted = new ArrayList<ModelNode>();
            for (ModelNode node : allNodes) {
                if (accepts(node)) {
                    wanted.add(node);
                }
            }
            if (maxTransactions > 0 && wanted.size() > maxTransactions) {
                wanted = wanted.subList(wanted.size() - maxTransactions, wanted.size());
            }
            // An identity set, to match the identity map of representations.
            Set<ModelNode> keep = Collections.newSetFromMap(new IdentityHashMap<ModelNode, Boolean>());
            keep.addAll(wanted);
            // Goes backwards so that removing a node does not shift the indexes still to be
            // visited.
            for (int i = nodes.size() - 1; i >= 0; i--) {
                if (!keep.contains(nodes.get(i))) {
                    hide(nodes.get(i));
                }
            }
            // What is left is in the order of wanted, so the missing nodes slot in between.
            for (int i = 0; i < wanted.size(); i++) {
                if (i >= nodes.size() || nodes.get(i) != wanted.get(i)) {
                    show(wanted.get(i), i);
                }
            }
        } finally {
            updating = false;
        }
    }

    private boolean accepts(ModelNode node) {
        if (filter == null) {
            return true;
        }
        // A sourced node is filtered by its source transaction, and one without a source is hidden
        // whenever a filter is set. Any other node is cast to Transaction, and only sequence nodes
        // reach this point.
        Transaction transaction = node instanceof Sourced ? ((Sourced) node).getSource() : (Transaction) node;
        return transaction != null && filter.accept(transaction);
    }

    private static boolean isSequenceNode(ModelNode node) {
        return node instanceof Transaction || node instanceof Sourced;
    }

    private static void collect(ModelNode node, List<ModelNode> into) {
        List<ModelNode> children;
        // Copies the children while holding the node's lock, then recurses outside it, depth
        // first, listing each parent before its children.
        synchronized (node) {
            children = new ArrayList<ModelNode>(node.getChildren());
        }
        for (ModelNode child : children) {
            if (isSequenceNode(child)) {
                into.add(child);
            }
            collect(child, into);
        }
    }
}
