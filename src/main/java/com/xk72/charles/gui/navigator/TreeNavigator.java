/*
 * Shows a source's tree model in a HighlightTree and exposes the tree as a navigator. The
 * constructor reads the highlight setting from the shared user interface configuration and keeps
 * the tree in step through a listener. It also adds a model listener that repeats expansion events
 * for inserted nodes that are already expanded. Every tree selection change calls
 * fireStateChanged. An item is the node's user object when the node is a DefaultMutableTreeNode,
 * otherwise the node itself. Selecting asks the source for a TreePath; selectItem defers the
 * selection to a later event-thread turn, while selectItems selects at once.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.tree.HighlightTree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class TreeNavigator<T>
extends NavigatorBase<T>
implements TreeSelectionListener {
    protected HighlightTree tree;
    private NavigatorSource<T> treeSource;

    public TreeNavigator(NavigatorSource<T> navigatorSource) {
        super(navigatorSource);
        TreeModel treeModel = navigatorSource.getTreeModel();
        UserInterfaceConfiguration userInterfaceConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
        // The tree starts with the current highlight setting, and HighlightSettingListener applies
        // later changes.
        this.tree = new NavigatorJTree(this, treeModel, userInterfaceConfiguration.isHighlightTreeChanges());
        treeModel.addTreeModelListener(new TreeExpansionListener(this));
        // Same key that NavigatorBase.navigatorOf reads, so the transfer handler can find this
        // navigator from the tree.
        this.tree.putClientProperty("charles.Navigator", this);
        this.tree.addTreeSelectionListener(this);
        // With the root hidden and no root handles, the root's children appear as top-level rows.
        this.tree.setShowsRootHandles(false);
        this.tree.setRootVisible(false);
        this.tree.setDragEnabled(true);
        this.tree.setDropMode(DropMode.ON_OR_INSERT);
        // Subscribed only to the highlightTreeChanges property; the listener reads the new value
        // as a Boolean.
        userInterfaceConfiguration.addPropertyChangeListener("highlightTreeChanges", new HighlightSettingListener(userInterfaceConfiguration, this));
        this.treeSource = navigatorSource;
    }

    @Override
    public final JComponent getComponent() {
        return this.tree;
    }

    @Override
    public final T getItemAt(int x, int y) {
        // The row decides whether the point hits a node, and the path supplies that node.
        int row = this.tree.getRowForLocation(x, y);
        TreePath treePath = this.tree.getPathForLocation(x, y);
        if (row != -1) {
            Object lastComponent = treePath.getLastPathComponent();
            // A DefaultMutableTreeNode is unwrapped to its user object; other node types are
            // returned as they are.
            Object object = lastComponent instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)lastComponent).getUserObject() : lastComponent;
            return (T)object;
        }
        return null;
    }

    @Override
    public final List<T> getSelectedItems() {
        TreePath[] selectionPaths;
        // Paths whose node or user object is null are skipped. If none remain, null is returned
        // rather than an empty list, as in TableNavigator.
        if ((selectionPaths = this.tree.getSelectionPaths()) != null) {
            List list = new ArrayList();
            TreePath[] paths = selectionPaths;
            int count = selectionPaths.length;
            int index = 0;
            while (index < count) {
                Object object;
                Object lastComponent;
                TreePath treePath = paths[index];
                if ((lastComponent = treePath.getLastPathComponent()) != null) {
                    object = lastComponent instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)lastComponent).getUserObject() : lastComponent;
                    if (object != null) {
                        list.add(object);
                    }
                }
                ++index;
            }
            if (!list.isEmpty()) {
                return list;
            }
        }
        return null;
    }

    @Override
    public final void selectAt(int x, int y) {
        TreePath treePath = this.tree.getPathForLocation(x, y);
        // A click on a path that is already selected keeps the whole current selection.
        if (!this.tree.isPathSelected(treePath)) {
            this.tree.setSelectionPath(treePath);
        }
    }

    @Override
    public final boolean selectItem(T item) {
        TreePath treePath;
        if ((treePath = this.treeSource.findTreePath(item)) != null) {
            // DeferredPathSelection is queued, so true is returned before the tree selection
            // actually changes.
            SwingUtilities.invokeLater(new DeferredPathSelection(this, treePath));
            return true;
        }
        this.handle.selectionFailed(item);
        return false;
    }

    @Override
    public final boolean selectItems(T[] items) {
        // Clearing first means that items not found leave no earlier selection behind. The method
        // returns true if at least one path was found.
        this.tree.clearSelection();
        boolean selected = false;
        T[] candidates = items;
        int count = items.length;
        int index = 0;
        while (index < count) {
            T object = candidates[index];
            TreePath treePath = this.treeSource.findTreePath(object);
            if (treePath != null) {
                // makeVisible expands the ancestors, so the path has a row that can be selected
                // and scrolled to.
                this.tree.makeVisible(treePath);
                this.tree.addSelectionPath(treePath);
                this.tree.scrollPathToVisible(treePath);
                selected = true;
            }
            ++index;
        }
        return selected;
    }

    @Override
    public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
        // Unlike the table, the tree has no adjusting filter, so every selection event fires.
        this.fireStateChanged();
    }

    /**
     * Tree whose model listener is wrapped in SelectionAwareTreeModelHandler.
     */
    static class NavigatorJTree
    extends HighlightTree {
        final TreeNavigator owner;

        NavigatorJTree(TreeNavigator treeNavigator, TreeModel treeModel, boolean highlight) {
            super(treeModel, highlight);
            this.owner = treeNavigator;
        }

        @Override
        protected TreeModelListener createTreeModelListener() {
            // Wraps the listener JTree would normally install, so removals of the
            // selection-preserving kind never reach it.
            return new SelectionAwareTreeModelHandler(this, super.createTreeModelListener());
        }
    }
}
