package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.ProxySettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

class CharlesFrame$19 extends CharlesShowDialogAction
{
    final CharlesFrame frame;
    
    CharlesFrame$19(final CharlesFrame frame, final String s) {
        this.frame = frame;
        super(s);
    }
    
    @Override
    public Window createDialog(final ActionEvent actionEvent) {
        // A new ProxySettingsPanel is made per opening, and only its getPanels() result goes to
        // the dialog.
        return new SettingsDialog(this.frame, "Proxy Settings", new ProxySettingsPanel().getPanels());
    }
}
