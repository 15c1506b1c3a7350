/*
 * Applies or clears a sort order on one node of the session structure tree as its menu item is
 * checked. Selection passes the comparator's underlying Comparator to setComparatorLater for that
 * node, and deselection passes null for the same node.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.session.trees.SessionStructureTreeModel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeComparator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class NodeSortListener implements ItemListener {
  private SessionStructureTreeModel tree;
  private ModelNode node;
  private ModelNodeComparator comparator;
  private AbstractModelNodePopupMenu menu;
  NodeSortListener(AbstractModelNodePopupMenu menu, SessionStructureTreeModel tree, ModelNode node, ModelNodeComparator comparator) {
    this.tree = tree;
    this.node = node;
    this.comparator = comparator;
  }
  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      tree.setComparatorLater(node, comparator.getComparator());
    } else { // DESELECTED
      tree.setComparatorLater(node, null);
    }
  }
}
