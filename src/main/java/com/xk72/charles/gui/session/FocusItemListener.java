package com.xk72.charles.gui.session;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Filters the sequence view again when the Focussed box changes.
 */
final class FocusItemListener implements ItemListener {
    private final AbstractSessionFrame owner;

    FocusItemListener(AbstractSessionFrame owner) {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent e) {
        // Checking and unchecking both fire an item event, so either one filters the view again.
        owner.refreshFilter();
    }
}
