package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$SettingsPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;

class CharlesActionSwitchboard$2 extends CharlesShowDialogAction
{
    final CharlesActionSwitchboard switchboard;
    
    CharlesActionSwitchboard$2(final CharlesActionSwitchboard switchboard, final String s) {
        this.switchboard = switchboard;
        super(s);
    }
    
    @Override
    public Window createDialog(final ActionEvent actionEvent) {
        // A new settings panel is made on every run. The title comes from
        // TransactionViewerContentTypeManager.loadDefaultName().
        return new SettingsDialog(this.switchboard.frame, TransactionViewerContentTypeManager.loadDefaultName(), new TransactionViewerContentTypeManager$SettingsPanel());
    }
}
