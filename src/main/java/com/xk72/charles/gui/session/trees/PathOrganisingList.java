package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Child list of a tree node that puts each added path where insertPoint says (at the end unless a
 * subclass decides otherwise); other nodes go at the end.
 */
class PathOrganisingList extends ArrayList<ModelNode> {

    PathOrganisingList() {
    }

    /**
     * Goes through addAll and so through add, so each initial path also lands at its insert point.
     */
    PathOrganisingList(Collection<ModelNode> nodes) {
        addAll(nodes);
    }

    /**
     * Subclasses override this to order paths; the result must be an index from 0 to size().
     */
    public int insertPoint(ModelNode n) {
        return size();
    }

    @Override
    public boolean add(ModelNode n) {
        if (n instanceof Path) {
            add(insertPoint(n), n);
            return true;
        }
        return super.add(n);
    }

    @Override
    public boolean addAll(Collection<? extends ModelNode> nodes) {
        for (ModelNode n : nodes) {
            add(n);
        }
        // Every node is always added, so any non-empty collection counts as a change.
        return !nodes.isEmpty();
    }
}
