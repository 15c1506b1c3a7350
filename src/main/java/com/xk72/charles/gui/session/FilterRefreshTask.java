/*
 * Debounces filter changes for the sequence view. Its run sleeps on the calling thread and then
 * hands off to the event thread. There the filter is rebuilt only if this task's sequence number
 * still equals the frame's current one. A pattern error puts the error text in the help label
 * instead of updating the filter. Otherwise the label is hidden, the filter is installed on the
 * sequence model and the earlier selection is restored.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.model.AbstractSessionModel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TransactionFilter;

import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.SwingUtilities;

/**
 * Applies the filter bar to the sequence view a moment after the last change to it; a later
 * change (a higher sequence number) supersedes this one. A bad pattern is shown instead.
 */
final class FilterRefreshTask implements Runnable {
    private static final long DELAY_MILLIS = 150;
    private final AbstractSessionFrame owner;
    private final int sequence;

    FilterRefreshTask(AbstractSessionFrame owner, int sequence) {
        this.owner = owner;
        this.sequence = sequence;
    }

    public final void run() {
        try {
            Thread.sleep(DELAY_MILLIS);
        } catch (InterruptedException e) {
            // An interrupted wait drops this update.
            return;
        }
        SwingUtilities.invokeLater(this::apply);
    }

    private void apply() {
        // For example, edits tagged 4 and 5 arrive within the delay. When task 4 wakes, the frame
        // already holds 5, so only task 5 applies its filter.
        if (sequence != owner.sequenceFilterSequence) {
            return;
        }
        TransactionFilter filter;
        try {
            filter = owner.buildFilter();
        } catch (PatternSyntaxException e) {
            owner.sequenceHelp.setText(e.getDescription());
            owner.sequenceHelp.setVisible(true);
            owner.sequenceHelp.getParent().revalidate();
            return;
        }
        owner.sequenceHelp.setVisible(false);
        NavigatorBase<ModelNode> navigator = owner.sequenceNav;
        // The selection is read before setFilter so it can be restored once the model has been
        // filtered again.
        List<ModelNode> selected = navigator.getSelectedItems();
        ((AbstractSessionModel) navigator.getHost()).setFilter(filter);
        if (selected != null) {
            navigator.selectItems(AbstractSessionFrame.toNodeArray(selected));
        }
    }
}
