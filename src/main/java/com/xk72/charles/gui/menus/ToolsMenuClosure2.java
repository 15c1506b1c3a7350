package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.ImportExportDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

/**
 * Opens the dialog that imports and exports groups of settings.
 */
final class ToolsMenuClosure2 extends CharlesShowDialogAction {

    private final CharlesFrame frame;

    ToolsMenuClosure2(ToolsMenu menu, String name, CharlesFrame frame) {
        super(name);
        this.frame = frame;
    }

    @Override
    public Window createDialog(ActionEvent e) {
        return new ImportExportDialog(frame, "Import/Export Settings");
    }
}
