package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.lib.WeakTargetListener;

import java.beans.PropertyChangeEvent;

/**
 * Lays the frame out again when a view's layout setting changes; the settings do not keep a
 * closed frame alive.
 */
final class LayoutChangeListener extends WeakTargetListener<AbstractSessionFrame> {

    LayoutChangeListener(UserInterfaceConfiguration config, AbstractSessionFrame owner) {
        super(config, owner);
    }

    /**
     * No property name is checked here: every change this listener gets lays out the whole frame
     * again.
     */
    public final void onPropertyChange(AbstractSessionFrame owner, PropertyChangeEvent e) {
        owner.applyLayout();
    }
}
