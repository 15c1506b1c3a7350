package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesAction;

import java.awt.event.ActionEvent;

class CharlesFrame$25 extends CharlesAction
{
    final CharlesFrame frame;
    
    CharlesFrame$25(final CharlesFrame frame, final String s, final String s2) {
        this.frame = frame;
        super(s, s2);
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // A null parent means the connections frame is not shown, so it is added. Otherwise it is
        // only raised.
        if (this.frame.activeConnectionsFrame.getParent() == null) {
            this.frame.addFrame(this.frame.activeConnectionsFrame);
        }
        else {
            this.frame.bringToFront(this.frame.activeConnectionsFrame);
        }
    }
}
