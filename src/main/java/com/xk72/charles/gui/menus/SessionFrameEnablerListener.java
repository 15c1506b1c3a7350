/*
 * Enables the recording check box only while the selected frame is a session frame, reacting to
 * "selectedFrame" property changes.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

final class SessionFrameEnablerListener implements PropertyChangeListener {
    private JCheckBoxMenuItem menuItem;
    private ProxyMenu menu;

    SessionFrameEnablerListener(ProxyMenu proxyMenu, JCheckBoxMenuItem jCheckBoxMenuItem) {
        this.menuItem = jCheckBoxMenuItem;
    }

    @Override // java.beans.PropertyChangeListener
    public final void propertyChange(PropertyChangeEvent event) {
        JComponent frame;
        // While a session is recording, these changes are ignored, so switching frames cannot
        // disable the box needed to stop recording. RecordingSessionListener sets the box's state
        // in that case.
        if (event.getPropertyName().equals("selectedFrame") && CharlesContext.getInstance().getProxyManager().getRecordingSession() == null) {
            // A null selection is treated the same as a frame that is not a session frame.
            if ((frame = (JComponent) event.getNewValue()) != null && (frame instanceof SessionFrame)) {
                this.menuItem.setEnabled(true);
            } else {
                this.menuItem.setEnabled(false);
            }
        }
    }
}
