package com.xk72.charles.gui.session.navigation;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.model.ModelNode;

/**
 * Something that can show a node of its session: a session frame, or a view acting for it.
 */
public interface Navigable {

    /**
     * Selects the node; false when it is not shown.
     */
    boolean select(ModelNode node);

    /**
     * Selects the node of a find hit and shows the hit.
     */
    void select(ModelNodeHit hit);
}
