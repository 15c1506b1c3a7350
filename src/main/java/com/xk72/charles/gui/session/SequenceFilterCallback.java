package com.xk72.charles.gui.session;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.model.ModelNode;

/**
 * What the sequence model asks of the frame: to follow a new transaction, which it does while
 * auto scroll is on.
 */
final class SequenceFilterCallback implements Navigable {
    private final AbstractSessionFrame owner;

    SequenceFilterCallback(AbstractSessionFrame owner) {
        this.owner = owner;
    }

    /**
     * Returns false and leaves the view alone while auto scroll is off. Otherwise it reports
     * whether the sequence view found the node.
     */
    public final boolean select(ModelNode node) {
        return owner.autoScrollSequence && owner.sequenceNav.selectItem(node);
    }

    public final void select(ModelNodeHit hit) {
        owner.select(hit);
    }
}
