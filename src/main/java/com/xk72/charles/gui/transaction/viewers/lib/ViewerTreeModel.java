/*
 * Adapts a subclass's own node objects to a tree table. Subclasses supply children, counts, type
 * names and values, and the base class answers the Swing TreeModel and TreeTableModel calls from
 * those. Column 0 is the node itself, column 1 its type name and column 2 its value. Cells are
 * read-only unless a subclass overrides isCellEditable and setValueAt. Listeners are kept in an
 * EventListenerList, and subclasses report changes through the fire methods with a path from the
 * root to the parent of the changed children.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Tree table of a decoded body in three columns: the node (the tree), its type and its value.
 * Subclasses give the children, type name and value of their nodes.
 */
public abstract class ViewerTreeModel implements TreeTableModel {

    private static final String[] COLUMNS = {"Name", "Type", "Value"};

    private final EventListenerList listeners = new EventListenerList();

    /**
     * Protected and not final, so a subclass can read it as its own node type.
     */
    protected Object rootNode;

    public ViewerTreeModel(Object rootNode) {
        this.rootNode = rootNode;
    }

    protected abstract Object getChildNode(Object node, int index);

    protected abstract int getChildNodeCount(Object node);

    protected String getNodeTypeName(Object node) {
        // The default type name is the node's simple class name, or null for a null node.
        return node != null ? node.getClass().getSimpleName() : null;
    }

    protected Object getNodeValue(Object node) {
        return null;
    }

    // TreeTableModel

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName(int column) {
        // A column outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return COLUMNS[column];
    }

    public Class<?> getColumnClass(int column) {
        // Column 0 reports TreeTableModel.class, which marks the column that draws the tree.
        return column == 0 ? TreeTableModel.class : Object.class;
    }

    public Object getValueAt(Object node, int column) {
        switch (column) {
            case 0:
                return node;
            case 1:
                return getNodeTypeName(node);
            // Column 2, and any column past it, reads as the node's value.
            default:
                return getNodeValue(node);
        }
    }

    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    public void setValueAt(Object value, Object node, int column) {
    }

    // TreeModel

    public Object getRoot() {
        return rootNode;
    }

    public Object getChild(Object parent, int index) {
        return getChildNode(parent, index);
    }

    public int getChildCount(Object parent) {
        return getChildNodeCount(parent);
    }

    public boolean isLeaf(Object node) {
        // A node is a leaf only when it has no children, so an empty object or array also shows as
        // a leaf.
        return getChildNodeCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        // The search is linear and compares by identity, so getChildNode must return the same
        // instance on each call for a child to be found; otherwise the result is -1.
        for (int i = 0, n = getChildNodeCount(parent); i < n; i++) {
            if (getChildNode(parent, i) == child)
                return i;
        }
        return -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
    }

    // events: path runs from the root to the parent of the changed children

    public void fireNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(0, source, path, childIndices, children);
    }

    public void fireNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(1, source, path, childIndices, children);
    }

    public void fireNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(2, source, path, childIndices, children);
    }

    public void fireStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(3, source, path, childIndices, children);
    }

    private void fire(int type, Object source, Object[] path, int[] childIndices, Object[] children) {
        // One event object is built and passed to every listener; the type code picks changed (0),
        // inserted (1), removed (2) or structure changed, and any other code is treated as
        // structure changed.
        TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
            switch (type) {
                case 0: l.treeNodesChanged(e); break;
                case 1: l.treeNodesInserted(e); break;
                case 2: l.treeNodesRemoved(e); break;
                default: l.treeStructureChanged(e);
            }
        }
    }
}
