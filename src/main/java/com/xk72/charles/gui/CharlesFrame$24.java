package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesAction;

import java.awt.event.ActionEvent;

class CharlesFrame$24 extends CharlesAction
{
    final CharlesFrame frame;
    
    CharlesFrame$24(final CharlesFrame frame, final String s, final String s2) {
        this.frame = frame;
        super(s, s2);
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // A null parent means the error log is not in the frame, so it is added. Otherwise it is
        // only raised.
        if (this.frame.errorLog.getParent() == null) {
            this.frame.addFrame(this.frame.errorLog);
        }
        else {
            this.frame.bringToFront(this.frame.errorLog);
        }
    }
}
