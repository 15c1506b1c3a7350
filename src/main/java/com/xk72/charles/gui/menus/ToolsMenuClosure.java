package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.GistIntegrationSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

/**
 * Opens the Gist publishing settings.
 */
final class ToolsMenuClosure extends CharlesShowDialogAction {

    private final CharlesFrame frame;

    ToolsMenuClosure(ToolsMenu menu, String name, CharlesFrame frame) {
        super(name);
        this.frame = frame;
    }

    @Override
    public Window createDialog(ActionEvent e) {
        return new SettingsDialog(frame, "Publish Gist Settings", new GistIntegrationSettingsPanel());
    }
}
