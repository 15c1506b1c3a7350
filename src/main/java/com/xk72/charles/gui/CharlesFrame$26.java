package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesShowDialogAction;

import java.awt.Window;
import java.awt.event.ActionEvent;

class CharlesFrame$26 extends CharlesShowDialogAction
{
    final CharlesFrame frame;
    
    CharlesFrame$26(final CharlesFrame frame, final String s) {
        this.frame = frame;
        super(s);
    }
    
    @Override
    public Window createDialog(final ActionEvent actionEvent) {
        // Shows the registration status and is made closeable, then returned to be displayed like
        // any other dialog.
        final SplashWindow splashWindow = new SplashWindow(this.frame);
        splashWindow.showRegistrationStatus();
        splashWindow.setCloseable();
        return splashWindow;
    }
}
