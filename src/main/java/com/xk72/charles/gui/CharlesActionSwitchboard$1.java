package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.FocusSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

class CharlesActionSwitchboard$1 extends CharlesShowDialogAction
{
    final CharlesActionSwitchboard switchboard;
    
    CharlesActionSwitchboard$1(final CharlesActionSwitchboard switchboard, final String s) {
        this.switchboard = switchboard;
        super(s);
    }
    
    @Override
    public Window createDialog(final ActionEvent actionEvent) {
        // The dialog is owned by the switchboard's frame. Its title comes from the bundle key
        // "settings.focussed.name", with a panel for the focus settings.
        return new SettingsDialog(this.switchboard.frame, CharlesContext.getInstance().getBundle().getString("settings.focussed.name"), new FocusSettingsPanel(AppContext.getInstance().getFocusSettings()));
    }
}
