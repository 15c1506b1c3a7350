/*
 * Tree cell renderer that keeps the standard label from its superclass and swaps in an icon chosen
 * for the row's model node.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.IconManager;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.IconUtils;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SessionTreeCellRenderer extends CharlesTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Called first so the label, colours and default icon are set before the icon is replaced.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        if (value instanceof DefaultMutableTreeNode) {
            // Rows built from DefaultMutableTreeNode carry the model node as their user object, so
            // it is unwrapped to reach the ModelNode.
            value = ((DefaultMutableTreeNode) value).getUserObject();
        }

        if (value instanceof ModelNode) {
            String imageName = IconManager.getIcon((ModelNode) value);
            // When no icon name is found, the superclass icon stays.
            if (imageName != null) {
                setIcon(IconUtils.getIcon(imageName, "tree"));
            }
        }

        return this;
    }
}
