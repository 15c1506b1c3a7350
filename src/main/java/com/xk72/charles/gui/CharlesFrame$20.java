package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.ACLSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

class CharlesFrame$20 extends CharlesShowDialogAction
{
    final CharlesFrame frame;
    
    CharlesFrame$20(final CharlesFrame frame, final String s) {
        this.frame = frame;
        super(s);
    }
    
    @Override
    public Window createDialog(final ActionEvent actionEvent) {
        // The dialog is owned by the main frame, with a newly made access control panel on each
        // run.
        return new SettingsDialog(this.frame, "Access Control Settings", new ACLSettingsPanel());
    }
}
