/*
 * Tree navigator panel that allows several rows, including non-adjacent ones, to be selected and
 * draws rows with SessionTreeCellRenderer.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.NavigatorSource;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.model.ModelNode;

import javax.swing.tree.TreeSelectionModel;

/**
 * Tree navigator panel for session tree models.
 */
public final class SessionTreePanel extends TreeNavigator<ModelNode> {

    public SessionTreePanel(NavigatorSource<ModelNode> source) {
        super(source);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.setCellRenderer(new SessionTreeCellRenderer());
    }

}
