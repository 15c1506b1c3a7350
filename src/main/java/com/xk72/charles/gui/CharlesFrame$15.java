package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;

class CharlesFrame$15 extends CharlesAction
{
    final CharlesFrame frame;
    
    CharlesFrame$15(final CharlesFrame frame, final String s, final String s2) {
        this.frame = frame;
        super(s, s2);
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // The new session becomes the recording session at once, with no further step by the user.
        final Session session = this.frame.ctx.getFileManager().newSession();
        this.frame.ctx.getProxyManager().setRecordingSession(session);
    }
}
