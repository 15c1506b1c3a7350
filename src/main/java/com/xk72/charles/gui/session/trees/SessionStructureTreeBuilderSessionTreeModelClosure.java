package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.net.Location;

/**
 * Node shown as "Other Hosts" beneath the session.
 */
class SessionStructureTreeBuilderSessionTreeModelClosure extends ModelNode {
    final Session session;
    final SessionTreeModel owner;

    SessionStructureTreeBuilderSessionTreeModelClosure(SessionTreeModel owner, Session session) {
        super();
        this.owner = owner;
        this.session = session;
        // Parented to the session so getPath can reach the root from this node.
        setParent(this.session);
    }

    @Override
    public String toString() {
        return "Other Hosts";
    }

    @Override
    public Location toLocation() {
        // This grouping node stands for no single location, so it returns null.
        return null;
    }
}
