package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

/**
 * Child list that keeps the owner's group node in last place.
 */
class SessionStructureTreeBuilderSessionTreeModelClosure2 extends PathOrganisingList {
    final SessionTreeModel owner;

    SessionStructureTreeBuilderSessionTreeModelClosure2(SessionTreeModel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public int insertPoint(ModelNode n) {
        int size = size();
        if (size > 0) {
            // When the group node is last, new children go just before it so it stays at the end.
            if (get(size - 1) == this.owner.groupNode) {
                return size - 1;
            }
        }
        return size;
    }
}
