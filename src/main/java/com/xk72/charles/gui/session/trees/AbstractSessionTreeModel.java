/*
 * Serves a Session as a Swing TreeModel. Each node's child list is built lazily and cached in
 * childrenByNode, and inserts, removals, changes and re-sorts are announced to registered
 * TreeModelListeners. Callers report model changes through childAdded, childRemoved and
 * refreshNode. dispatchChange looks up the parent's path and cached list and hands them to one of
 * four TreeNotifier objects, climbing to the grandparent when the parent's list has not been built
 * yet. Child lists are created on first read as a path-ordered list, or as a
 * SomewhatSortedArrayList after setComparator. Paths are found by walking getParentNode up to the
 * session, so a node whose chain never reaches the session has no path and produces no events.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.tree.TreeEventSource;
import com.xk72.charles.gui.session.TransactionDetails;
import com.xk72.charles.lib.SomewhatSortedArrayList;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Sourced;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Parent for any tree models which are available in the session tree views.
 * <p/>
 * Provides many of the implementation requirements of the tree model interface.
 */
public abstract class AbstractSessionTreeModel implements TreeEventSource, TreeModel {

    /**
     * Root of the tree. The no-argument constructor leaves it null, in which case getRoot returns
     * null and reload does nothing.
     */
    protected Session session;

    /**
     * Cache of child lists keyed by parent node. A WeakHashMap lets an entry go once its node is
     * no longer strongly referenced elsewhere. A missing entry means the node's children have not
     * been loaded, and dispatchChange redirects events about them.
     */
    protected final Map<ModelNode, List<ModelNode>> childrenByNode = new WeakHashMap<ModelNode, List<ModelNode>>();
    /**
     * Read directly by the notifier classes. Copy-on-write iteration means a listener added or
     * removed during event delivery does not disturb the loop in progress.
     */
    final List<TreeModelListener> listeners = new CopyOnWriteArrayList<TreeModelListener>();
    /**
     * Each notifier is bound to this model and fires one kind of event; dispatchChange is given
     * the one to use.
     */
    private final TreeNotifier insertHandler = new TreeInsertNotifier(this);
    private final TreeNotifier removeHandler = new TreeRemoveNotifier(this);
    private final TreeNotifier changeHandler = new TreeChangeNotifier(this);
    /**
     * Sends treeNodeUpdated only to TreeEventListener listeners. dispatchChange also falls back to
     * it when a change has to be reported on an ancestor whose children are not loaded.
     */
    private final TreeNotifier customHandler = new TreeCustomNotifier(this);

    public AbstractSessionTreeModel() {
    }

    /**
     * Construct the tree by setting the root node to the specified session.
     */
    public AbstractSessionTreeModel(Session session) {
        this.session = session;

        // The root starts with an empty plain list rather than fetched children, so its rows
        // appear only as childAdded reports them.
        childrenByNode.put(this.session, new ArrayList<ModelNode>());
    }

    /**
     * Reset the tree contents.
     */
    public void reload() {
        if (session != null) {
            // Re-applying the same session discards every cached child list and tells listeners
            // that the whole tree changed.
            setSession(session);
        }
    }

    /**
     * Returns the current session.
     */
    private Session getSession() {
        return session;
    }

    /**
     * Replace the underlying session in this model.
     */
    private void setSession(Session session) {
        this.session = session;
        // Clearing first drops the lists of nodes from the old session, including any sorted lists
        // installed by setComparator.
        childrenByNode.clear();

        childrenByNode.put(this.session, new ArrayList<ModelNode>());

        // A structure change on the root makes listeners re-query every row through the TreeModel
        // getters.
        fireStructureChanged(this.session);
    }

    /**
     * TreeModel implementation
     */
    @Override
    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(listener);
    }

    /**
     * TreeModel implementation
     */
    @Override
    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the comparator set for parent's children, unwrapping the SessionNodeComparator that
     * setComparator adds around it. Returns null when the children are not loaded or the list is
     * not a SomewhatSortedArrayList. Never creates the list.
     */
    public final Comparator<ModelNode> getComparator2(ModelNode parent) {
        List<ModelNode> childList = getChildList(parent, false);

        if (childList != null && childList instanceof SomewhatSortedArrayList) {
            SomewhatSortedArrayList<ModelNode> theList = (SomewhatSortedArrayList<ModelNode>) childList;
            Comparator actualComparator = theList.getComparator();
            if (actualComparator instanceof SessionNodeComparator) {
                // If the comparator is a SessionNodeComparator, strip out the nodes special comparisons and return
                // what is being used beyond that
                SessionNodeComparator snc = (SessionNodeComparator) actualComparator;
                //noinspection unchecked
                actualComparator = snc.getComparator();
            }
            return actualComparator;
        }

        return null;
    }

    /**
     * Installs a sort order for parent's children. With null it returns them to the default order
     * by rebuilding the list from fetchChildren, not from the current list. Nothing is stored when
     * the children were never loaded, but listeners are told the structure under parent changed in
     * every case.
     */
    public void setComparator(ModelNode parent, Comparator<ModelNode> comparator) {
        List<ModelNode> childList = getChildList(parent, false);

        if (childList != null) {
            List<ModelNode> newList;
            if (comparator == null) {
                newList = createChildList(parent);
            } else {
                // The comparator is wrapped so that Path nodes stay ahead of Transaction nodes,
                // and the current children are copied into the new list.
                newList = new SomewhatSortedArrayList<ModelNode>(createComparator(comparator));
                newList.addAll(childList);
            }
            childrenByNode.put(parent, newList);
        }

        fireStructureChanged(parent);
    }

    /**
     * Overridable factory; this default passes a null root node to the wrapper.
     */
    protected SessionNodeComparator createComparator(Comparator<ModelNode> comparator) {
        return new SessionNodeComparator(null, comparator);
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    protected final boolean addChild(ModelNode parent, List<ModelNode> children, ModelNode child) {
        if (children.contains(child)) {
            return false;
        } else {
            children.add(child);
        }

        // The index is read back after adding rather than assumed to be the last slot, since the
        // list type decides where add places an element.
        int childIndex = children.indexOf(child);

        TreeModelEvent e = new TreeModelEvent(this, getPath(parent), new int[]{childIndex}, new Object[]{child});
        for (TreeModelListener l : listeners) {
            l.treeNodesInserted(e);
        }
        return true;
    }

    /**
     * Removes child and fires treeNodesRemoved with its former index. Returns false, firing
     * nothing, if child was not in the list.
     */
    protected final boolean removeChild(ModelNode parent, List<ModelNode> children, ModelNode child) {
        return removeChildAndFire(parent, children, child, false);
    }

    private boolean removeChildAndFire(ModelNode parent, List<ModelNode> children, ModelNode child, boolean selectionPreservation) {
        // The index is captured before removal so the event reports the position the row occupied.
        int childIndex = children.indexOf(child);
        if (childIndex >= 0) {
            children.remove(childIndex);

            // ensureSorted passes true, so the removal half of a reposition goes out as a
            // SelectionPreservingTreeModelEvent. Ordinary removals send a plain TreeModelEvent.
            TreeModelEvent e = selectionPreservation
                    ? new SelectionPreservingTreeModelEvent(this, getPath(parent), new int[]{childIndex}, new Object[]{child})
                    : new TreeModelEvent(this, getPath(parent), new int[]{childIndex}, new Object[]{child});

            for (TreeModelListener l : listeners) {
                l.treeNodesRemoved(e);
            }
            return true;
        }
        return false;
    }

    protected final void fireStructureChanged(ModelNode node) {
        // If node does not lead back to the session, the event carries a null path.
        TreeModelEvent e = new TreeModelEvent(this, getPath(node));
        for (TreeModelListener l : listeners) {
            l.treeStructureChanged(e);
        }
    }

    /**
     * Method called to dispatch a node change to the appropriate handler object.
     */
    private void dispatchChange(ModelNode parent, ModelNode child, TreeNotifier handler) {
        TreePath parentPath = getPath(parent);
        if (parentPath == null)
            return;

        List<ModelNode> children = getChildList(parent, false);
        if (children == null) {
            // The children of the parent haven't been loaded yet, so pass the dispatch up
            // to the parent's parent with the custom handler instead.
            dispatchChange(getParentNode(parent), parent, customHandler);
            return;
        }

        handler.handle(parentPath, children, child);
    }

    /**
     * Entry point for a node added to the model; the insert notifier appends it only if it is
     * absent.
     */
    public void childAdded(ModelNode parent, ModelNode child) {
        dispatchChange(parent, child, insertHandler);
    }

    /**
     * After the removal event, the cached list of a non-leaf child is dropped, so a later re-add
     * rebuilds it from fetchChildren.
     */
    public void childRemoved(ModelNode parent, ModelNode child) {
        dispatchChange(parent, child, removeHandler);
        if (!isLeaf(child)) {
            childrenByNode.remove(child);
        }
    }

    /**
     * Called when a node's content changes. It first moves the node and any out-of-place ancestors
     * back into sorted position, then fires treeNodesChanged for the node in its parent.
     */
    public final void refreshNode(ModelNode parent) {
        ensureSorted(parent);
        dispatchChange(getParentNode(parent), parent, changeHandler);
    }

    /**
     * Walks from node up to the root. At each level, if the parent's list is sorted and
     * checkSorted rejects the node at its index, the node is removed and re-added so the sorted
     * list can place it again, firing a removal and an insertion. Example: a changed Transaction
     * is repositioned in its parent, then the same check runs for that parent within the
     * grandparent.
     */
    private void ensureSorted(ModelNode node) {
        ModelNode parentNode;
        while ((parentNode = getParentNode(node)) != null) {
            List<ModelNode> children = getChildList(parentNode, false);
            if (children != null && children instanceof SomewhatSortedArrayList) {
                @SuppressWarnings("SuspiciousMethodCalls")
                int childIndex = children.indexOf(node);

                SomewhatSortedArrayList<ModelNode> somewhatSortedArrayList = (SomewhatSortedArrayList<ModelNode>) children;
                if (!somewhatSortedArrayList.checkSorted(childIndex)) {
                    // need to reposition node
                    removeChildAndFire(parentNode, children, node, true);
                    addChild(parentNode, children, node);
                }
            }
            // Moves up one level per pass; the loop ends at the node whose getParentNode is null.
            node = parentNode;
        }
    }

    /**
     * Reports changedNode as updated within its parent's list, to TreeEventListener listeners
     * only.
     */
    private void notifyCustom(ModelNode changedNode) {
        dispatchChange(getParentNode(changedNode), changedNode, customHandler);
    }

    /**
     * Builds an event for child at its current index in children. Returns null when child is not
     * in the list, which the notifiers treat as nothing to report.
     */
    TreeModelEvent createEvent(TreePath parentPath, List<ModelNode> children, ModelNode child) {
        int childIndex = children.indexOf(child);
        if (childIndex < 0)
            return null;
        return new TreeModelEvent(this, parentPath, new int[]{childIndex}, new Object[]{child});
    }

    /**
     * Gives the notifiers access to the event creation.
     */

    protected ModelNode getParentNode(ModelNode node) {
        return node.getParent();
    }

    /**
     * Returns the path to the specified node from the root.
     */
    public final TreePath getPath(ModelNode node) {
        if (node == null) {
            return null;
        }
        // Identity comparison, so only this model's own session instance counts as the root.
        if (node == session) {
            return new TreePath(node);
        }

        TreePath parentPath = getPath(getParentNode(node));
        if (parentPath == null) {
            return null;
        }
        return parentPath.pathByAddingChild(node);
    }

    /**
     * TreeModel implementation
     */
    @Override
    public Object getRoot() {
        return session;
    }

    /**
     * TreeModel implementation
     */
    @Override
    public int getChildCount(Object parent) {
        // The TreeModel getters pass create=true, so reading a node through the tree builds and
        // caches its child list on first access.
        return getChildList((ModelNode) parent, true).size();
    }

    /**
     * TreeModel implementation
     */
    @Override
    public Object getChild(Object parent, int index) {
        return getChildList((ModelNode) parent, true).get(index);
    }

    /**
     * TreeModel implementation
     */
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Returns -1 when child is not in the list, as TreeModel requires.
        return getChildList((ModelNode) parent, true).indexOf(child);
    }

    /**
     * Retrieve the child nodes of the specified node, creating the list if requested.
     */
    public final List<ModelNode> getChildList(ModelNode parent, boolean create) {
        // With create=false this returns null for unloaded nodes. Callers use that as the signal
        // that no view of those children exists yet.
        List<ModelNode> children = childrenByNode.get(parent);
        if (children == null && create) {
            children = createChildList(parent);
            childrenByNode.put(parent, children);
        }
        return children;
    }

    /**
     * Create a list object to hold the child nodes of a node.
     */
    private List<ModelNode> createChildList(final ModelNode parent) {
        // Builds the default list from fetchChildren and overrides the list's insertPoint.
        PathOrganisingList children = new PathOrganisingList(fetchChildren(parent)) {
            /** Binary search for the first position after the leading Path nodes. */
            @Override
            public int insertPoint(ModelNode e) {
                // The binary search assumes every Path element comes before every non-Path one.
                // Example: for [Path, Path, Transaction, Transaction], mid=2 is not a Path so
                // high=2; then mid=1 is a Path so low=2, giving 2. An empty list or one with no
                // Path elements gives 0.
                int low = 0;
                int high = super.size();
                while (low < high) {
                    int mid = low + (high - low) / 2;
                    if (super.get(mid) instanceof Path) {
                        low = mid + 1;
                    } else {
                        high = mid;
                    }
                }
                return low;
            }
        };
        return children;
    }

    /**
     * Returns a list of the nodes which make up the children of the specified node.
     */
    protected List<ModelNode> fetchChildren(ModelNode node) {
        return node.getChildren();
    }

    /**
     * TreeModel implementation
     */
    @Override
    public boolean isLeaf(Object node) {
        // Transactions and Sourced nodes never expand. Every other node type is shown as a branch,
        // even with no children.
        return (node instanceof Transaction || node instanceof Sourced);
    }

    /**
     * TreeModel implementation
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // Tree cells are not editable, so edits are rejected.
        throw new UnsupportedOperationException();
    }

    /**
     * TreeEventSource implementation - returns the display string used in the tree for the specified
     * object.
     */
    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Transactions are labelled by file name plus details, and a Sourced node takes the label
        // of its source transaction. Every other value uses its toString.
        if (value instanceof Transaction) {
            return describeTransaction((Transaction) value);
        }

        if (value instanceof Sourced) {
            Sourced sourced = (Sourced) value;
            Transaction source = sourced.getSource();
            return describeTransaction(source);
        }

        if (value instanceof Host) {
            return value.toString();
        }

        if (value instanceof Path) {
            return value.toString();
        }

        return value.toString();
    }

    /**
     * Example: file name "index.html" with details "D" gives "index.html (D)"; with null details
     * the result is just "index.html".
     */
    private String describeTransaction(Transaction tx) {
        String fileName = getFileNameLabel(tx);
        Object details = TransactionDetails.getDetails(tx);
        if (details != null)
            fileName += " (" + details + ')';
        return fileName;
    }

    /**
     * A null file name shows as <unknown> and an empty one as <default>, so the label is never
     * blank.
     */
    private static String getFileNameLabel(Transaction tx) {
        String fileName = tx.getFileName();
        if (fileName == null)
            fileName = "<unknown>";
        else if (fileName.length() == 0)
            fileName = "<default>";
        return fileName;
    }
}
