package com.xk72.charles.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CharlesFrame$16 extends AbstractAction
{
    final CharlesFrame frame;
    
    CharlesFrame$16(final CharlesFrame frame, final String s) {
        this.frame = frame;
        super(s);
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // Status 0 marks a normal exit from this action.
        this.frame.ctx.exit(0, false);
    }
}
