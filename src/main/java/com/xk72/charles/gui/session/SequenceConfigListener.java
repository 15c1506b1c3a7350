package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.session.model.AbstractSessionModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Follows the sequence settings: auto scroll, regex filtering and the maximum number of rows.
 */
final class SequenceConfigListener implements PropertyChangeListener {
    private final UserInterfaceConfiguration config;
    private final AbstractSessionFrame owner;

    SequenceConfigListener(UserInterfaceConfiguration config, AbstractSessionFrame owner) {
        this.config = config;
        this.owner = owner;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        if ("autoScroll".equals(e.getPropertyName())) {
            owner.autoScrollSequence = config.isAutoScroll();
        } else if ("sequence.filterRegex".equals(e.getPropertyName())) {
            owner.sequenceFilterRegex = config.getBooleanProperty("sequence.filterRegex", false);
            AbstractSessionFrame.access$1100(owner);
        } else if ("sequence.maxTransactions".equals(e.getPropertyName())) {
            ((AbstractSessionModel) owner.sequenceNav.getHost()).setMaxTransactions(config.getIntProperty("sequence.maxTransactions", 0));
        }
    }
}
