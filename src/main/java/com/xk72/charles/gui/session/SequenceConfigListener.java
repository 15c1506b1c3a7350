/*
 * Reacts to changes in the user interface settings by property name and copies each new value into
 * the frame's state for the sequence view. Properties with any other name are ignored.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.session.model.AbstractSessionModel;
import com.xk72.lib.WeakTargetListener;

import java.beans.PropertyChangeEvent;

/**
 * Follows the sequence settings: auto scroll, regex filtering and the maximum number of rows. The
 * settings do not keep a closed frame alive.
 */
final class SequenceConfigListener extends WeakTargetListener<AbstractSessionFrame> {
    private final UserInterfaceConfiguration config;

    SequenceConfigListener(UserInterfaceConfiguration config, AbstractSessionFrame owner) {
        super(config, owner);
        this.config = config;
    }

    public final void onPropertyChange(AbstractSessionFrame owner, PropertyChangeEvent e) {
        if ("autoScroll".equals(e.getPropertyName())) {
            // The flag is only stored here; it is read the next time the sequence model asks the
            // frame to follow a new transaction.
            owner.autoScrollSequence = config.isAutoScroll();
        } else if ("sequence.filterRegex".equals(e.getPropertyName())) {
            owner.sequenceFilterRegex = config.getBooleanProperty("sequence.filterRegex", false);
            // Changing the flag does not alter the filter already installed, so a refresh is
            // requested to rebuild it.
            owner.refreshFilter();
        } else if ("sequence.maxTransactions".equals(e.getPropertyName())) {
            ((AbstractSessionModel) owner.sequenceNav.getHost()).setMaxTransactions(config.getIntProperty("sequence.maxTransactions", 0));
        }
    }
}
