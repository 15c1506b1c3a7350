package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Lays the frame out again when a view's layout setting changes.
 */
final class LayoutChangeListener implements PropertyChangeListener {
    private final UserInterfaceConfiguration config;
    private final AbstractSessionFrame owner;

    LayoutChangeListener(UserInterfaceConfiguration config, AbstractSessionFrame owner) {
        this.config = config;
        this.owner = owner;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        owner.applyLayout();
    }
}
