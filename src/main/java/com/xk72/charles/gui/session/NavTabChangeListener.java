package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * On switching between structure and sequence: remembers the view, lays the frame out for it and
 * shows its selection.
 */
final class NavTabChangeListener implements ChangeListener {
    private final AbstractSessionFrame owner;
    private final UserInterfaceConfiguration config;

    NavTabChangeListener(AbstractSessionFrame owner, UserInterfaceConfiguration config) {
        this.owner = owner;
        this.config = config;
    }

    public final void stateChanged(ChangeEvent e) {
        // Stored as the tab's name, not its index; index 0 is "Structure".
        config.setStringProperty("SessionFrame.navTabs.mode", owner.navTabs.getSelectedIndex() == 0 ? "Structure" : "Sequence");
        owner.applyLayout();
        // The new view's selection must be shown here, because its changes were ignored while it
        // was hidden.
        NavSelectionListener.showSelection(owner);
    }
}
