package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.ProfilesDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

/**
 * Opens the dialog that creates, renames, deletes and restores settings profiles.
 */
final class ToolsMenuClosure3 extends CharlesShowDialogAction {

    private final CharlesFrame frame;

    ToolsMenuClosure3(ToolsMenu menu, String name, CharlesFrame frame) {
        super(name);
        this.frame = frame;
    }

    @Override
    public Window createDialog(ActionEvent e) {
        return new ProfilesDialog(frame, "Profiles");
    }
}
