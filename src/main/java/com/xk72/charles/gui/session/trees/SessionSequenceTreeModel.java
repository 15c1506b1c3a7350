package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.NavigatorSource;
import com.xk72.charles.gui.session.model.AbstractSessionModel;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A sequence of the child nodes of a session held as DefaultMutableTreeNode objects
 * so that they can be easily displayed in a JTree.
 */
@SuppressWarnings({"NonSerializableClassWithUnconstructableAncestor"})
public final class SessionSequenceTreeModel extends AbstractSessionModel implements NavigatorSource {

    private DefaultTreeModel treeModel;
    private DefaultMutableTreeNode rootNode;

    /**
     * Constructs the sequence tree model for the given session.
     */
    public SessionSequenceTreeModel(Session session, Navigable navigable) {
        super(session, navigable);
    }

    @Override
    protected final void createModel() {
        // The root always reports itself as a non-leaf, so an empty sequence still shows as
        // expandable.
        rootNode = new DefaultMutableTreeNode(getRootObject()) {
            @Override
            public boolean isLeaf() {
                return false;
            }
        };
        rootNode.setAllowsChildren(true);
        treeModel = new DefaultTreeModel(rootNode);
    }

    /**
     * Invoked when a child is added to the session sequence.
     */
    @Override
    protected final Object insertNode(ModelNode child, int index) {
        // The returned wrapper becomes the node's representation and is passed back to removeNode
        // and representationChanged.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
        // Inserting through the DefaultTreeModel fires the insertion events; adding to rootNode
        // directly would not notify the tree.
        treeModel.insertNodeInto(node, rootNode, index);
        return node;
    }

    /**
     * Invoked when a child is removed from the session sequence.
     */
    @Override
    protected final void removeNode(int index, Object representation) {
        treeModel.removeNodeFromParent((MutableTreeNode) representation);
    }

    /**
     * Returns the tree path of the tree node representing the specified model node.
     */
    private synchronized TreePath getTreePath(ModelNode transactionOrFilter) {
        // A model node with no representation yields a null path.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) getRepresentation(transactionOrFilter);
        if (node != null) {
            return new TreePath(node.getPath());
        }
        return null;
    }

    /**
     * NavigatorSource implementation
     */
    @Override
    public final TreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Notify the model that the representation object has changed.
     */
    @Override
    protected final void representationChanged(ModelNode modelObject, Object representation) {
        // Repaints the row for the node without changing the tree's structure.
        treeModel.nodeChanged((TreeNode) representation);
    }

    @Override
    public final TreePath findTreePath(Object node) {
        return getTreePath((ModelNode) node);
    }
}
