package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SslSettingsPanelFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;

class CharlesFrame$23 extends CharlesShowDialogAction
{
    final CharlesFrame frame;
    
    CharlesFrame$23(final CharlesFrame frame, final String s) {
        this.frame = frame;
        super(s);
    }
    
    @Override
    public Window createDialog(final ActionEvent actionEvent) {
        // A new factory is made per opening, and only its getPanels() array goes to the dialog.
        return new SettingsDialog(this.frame, "SSL Proxying Settings", new SslSettingsPanelFactory().getPanels());
    }
}
