/*
 * Saves the split pane's divider position to the user interface settings whenever it moves. It
 * keeps one key per orientation, so switching layout leaves the other layout's stored position
 * alone.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

/**
 * Remembers where the divider was put, for side by side and stacked layouts apart.
 */
final class DividerLocationListener implements PropertyChangeListener {
    private final AbstractSessionFrame owner;
    private final UserInterfaceConfiguration config;

    DividerLocationListener(AbstractSessionFrame owner, UserInterfaceConfiguration config) {
        this.owner = owner;
        this.config = config;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        // The orientation is read when the event arrives, so a move made after a layout switch is
        // stored under the new orientation's key.
        String key = owner.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT
                ? "SessionFrame.splitPlane.dividerLocation.horizontal" : "SessionFrame.splitPlane.dividerLocation.vertical";
        config.setIntProperty(key, (Integer) e.getNewValue());
    }
}
