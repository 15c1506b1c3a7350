package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.model.ModelNode;

/**
 * Builds the overview of the nodes a frame shows: a tree of names and values, groups as nodes
 * with children.
 */
public interface GeneralInfoProvider {
    /**
     * Some implementations read only nodes[0], so the array must not be empty.
     */
    DefaultTreeTableNode createInfo(ModelNode[] nodes);
}
