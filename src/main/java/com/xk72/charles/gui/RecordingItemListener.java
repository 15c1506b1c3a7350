/*
 * Ties a recording toggle to the proxy manager. Selecting it makes the session of the frame
 * currently selected in the main window the recording session, if that frame is a session frame.
 * Deselecting it clears the recording session.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.lib.BaseFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecordingItemListener implements ItemListener
{
    private CharlesFrame frame;
    private ProxyManager sessionController;
    private CharlesToolbar toolbar;
    
    RecordingItemListener(final CharlesToolbar toolbar, final CharlesFrame frame, final ProxyManager sessionController) {
        this.frame = frame;
        this.sessionController = sessionController;
    }
    
    @Override
    public final void itemStateChanged(final ItemEvent itemEvent) {
        // If the selected frame is not a session frame, recording is left as it was.
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            final BaseFrame selectedFrame = this.frame.getSelectedFrame();
            if (selectedFrame != null && selectedFrame instanceof SessionFrame) {
                this.sessionController.setRecordingSession(((SessionFrame)selectedFrame).getSession());
            }
        }
        else if (this.sessionController.getRecordingSession() != null) {
            this.sessionController.setRecordingSession((Session) null);
        }
    }
}
