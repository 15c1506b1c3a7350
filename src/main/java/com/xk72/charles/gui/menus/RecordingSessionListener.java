/*
 * Keeps the recording check box in step with the proxy manager's recording session and with the
 * name of the frame being recorded. A "recordingSession" event with a session ticks and enables
 * the box, labels it with that session frame's name and subscribes to the frame's "name" changes,
 * after dropping the subscription on the old session's frame. A null session clears the box and
 * enables it only while a session frame is selected. Later "name" events only relabel the box.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.ManagedFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class RecordingSessionListener implements PropertyChangeListener {
    private JCheckBoxMenuItem menuItem;
    private CharlesFrame frame;
    private ProxyMenu menu;

    RecordingSessionListener(ProxyMenu proxyMenu, JCheckBoxMenuItem jCheckBoxMenuItem, CharlesFrame charlesFrame) {
        this.menuItem = jCheckBoxMenuItem;
        this.frame = charlesFrame;
    }

    @Override // java.beans.PropertyChangeListener
    public final void propertyChange(PropertyChangeEvent event) {
        SessionFrame sessionFrame2;
        if (event.getPropertyName().equals("recordingSession")) {
            if (event.getNewValue() != null) {
                Session oldSession = (Session) event.getOldValue();
                // Unsubscribing from the previous session's frame first keeps renames of a session
                // that is no longer recorded from changing the label.
                if (oldSession != null && (sessionFrame2 = CharlesFrame.getInstance().findSessionFrame(oldSession)) != null) {
                    sessionFrame2.removePropertyChangeListener("name", this);
                }
                this.menuItem.setSelected(true);
                this.menuItem.setEnabled(true);
                Session session = (Session) event.getNewValue();
                SessionFrame sessionFrame3 = CharlesFrame.getInstance().findSessionFrame(session);
                // If no frame shows the new session, the label keeps its earlier text and no name
                // listener is added.
                if (sessionFrame3 != null) {
                    String title = new StringBuilder("Stop Recording (").append(sessionFrame3.getName()).append(")").toString();
                    this.menuItem.setText(title);
                    sessionFrame3.addPropertyChangeListener("name", this);
                    return;
                }
                return;
            }
            this.menuItem.setSelected(false);
            ManagedFrame activeFrame = this.frame.getSelectedFrame();
            // With nothing being recorded, recording can only start from a selected session frame,
            // so the box is enabled just in that case.
            if (activeFrame != null && (activeFrame instanceof SessionFrame)) {
                this.menuItem.setEnabled(true);
            } else {
                this.menuItem.setEnabled(false);
            }
            this.menuItem.setText("Start Recording");
            return;
        }
        if (event.getPropertyName().equals("name")) {
            // The event's new value is appended as is. For example, renaming to "Login" gives
            // "Stop Recording (Login)".
            String newTitle = new StringBuilder("Stop Recording (").append(event.getNewValue()).append(")").toString();
            this.menuItem.setText(newTitle);
        }
    }
}
