/*
 * Starts or stops recording from the check box. Ticking records into the session of the currently
 * selected session frame, and unticking clears the proxy manager's recording session.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.ManagedFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SessionProxyToggleListener implements ItemListener {
    private CharlesFrame frame;
    private ProxyMenu menu;

    SessionProxyToggleListener(ProxyMenu proxyMenu, CharlesFrame charlesFrame) {
        this.frame = charlesFrame;
    }

    @Override // java.awt.event.ItemListener
    public final void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            ManagedFrame activeFrame = this.frame.getSelectedFrame();
            // If the selected frame is missing or is not a session frame, ticking changes nothing
            // in the proxy manager.
            if (activeFrame != null && (activeFrame instanceof SessionFrame)) {
                CharlesContext.getInstance().getProxyManager().setRecordingSession(((SessionFrame) activeFrame).getSession());
                return;
            }
            return;
        }
        // Clearing is skipped when nothing is recording, so no redundant null is set and no change
        // is triggered.
        if (CharlesContext.getInstance().getProxyManager().getRecordingSession() != null) {
            CharlesContext.getInstance().getProxyManager().setRecordingSession((Session) null);
        }
    }
}
