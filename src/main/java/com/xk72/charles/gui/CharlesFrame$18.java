package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.RecordingSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

class CharlesFrame$18 extends CharlesShowDialogAction
{
    final CharlesFrame frame;
    
    CharlesFrame$18(final CharlesFrame frame, final String s) {
        this.frame = frame;
        super(s);
    }
    
    @Override
    public Window createDialog(final ActionEvent actionEvent) {
        // This object only supplies sub-panels. The dialog receives the getPanels() array, not the
        // panel itself.
        final RecordingSettingsPanel recordingSettingsPanel = new RecordingSettingsPanel();
        return new SettingsDialog(this.frame, "Recording Settings", recordingSettingsPanel.getPanels());
    }
}
