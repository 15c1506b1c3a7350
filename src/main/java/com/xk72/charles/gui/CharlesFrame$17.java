package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.PromptsSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.settings.StartupSettingsPanel;
import com.xk72.charles.gui.settings.UISettingsPanel;
import com.xk72.charles.gui.settings.ViewersSettingsPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;

class CharlesFrame$17 extends CharlesShowDialogAction
{
    final CharlesFrame frame;
    
    CharlesFrame$17(final CharlesFrame frame, final String s) {
        this.frame = frame;
        super(s);
    }
    
    @Override
    public Window createDialog(final ActionEvent actionEvent) {
        // New panels are built each time the dialog opens. The array order is the order the dialog
        // receives them: interface, viewers, startup, prompts.
        return new SettingsDialog(this.frame, "Charles Preferences", new SettingsPanel[] { new UISettingsPanel(), new ViewersSettingsPanel(), new StartupSettingsPanel(), new PromptsSettingsPanel() });
    }
}
