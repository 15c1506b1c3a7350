/*
 * Controls how the session's host nodes are arranged in the tree. Hosts that match the host filter
 * sit directly under the session. All other hosts go under a synthetic "Other Hosts" group node,
 * which is kept last. When no host matches, every host sits directly under the session and the
 * group node is left out. The constructor and reload() build this layout from the session's
 * children, and childAdded/childRemoved keep it up to date one node at a time.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.navigator.NavigatorSource;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.model.ModelNode;

import javax.swing.tree.TreeSelectionModel;

public final class SessionTree extends TreeNavigator<ModelNode> {

    public SessionTree(NavigatorSource<ModelNode> source) {
        super(source);

        // Discontiguous selection lets the user pick scattered nodes, not only one unbroken range.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
        tree.setCellRenderer(new SessionTreeCellRenderer());
        tree.addTreeExpansionListener(new TreeExpansionHandler());
    }

}
