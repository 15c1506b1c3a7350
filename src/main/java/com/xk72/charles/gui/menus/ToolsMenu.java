/*
 * Builds the Tools menu from the context's user tools, followed by three settings entries. Each
 * CharlesGUITool becomes a ToolCheckBoxMenuItem, and null list entries become separators. After a
 * fixed separator come items for import/export, profiles and publishing settings, each with a
 * mnemonic and a Shift plus shortcut-key accelerator. The nested actions extend
 * CharlesShowDialogAction and supply only the dialog to show, built around the frame given to the
 * menu.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.GistIntegrationSettingsPanel;
import com.xk72.charles.gui.settings.ImportExportDialog;
import com.xk72.charles.gui.settings.ProfilesDialog;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.tools.gui.CharlesGUITool;
import com.xk72.charles.tools.gui.ToolCheckBoxMenuItem;
import com.xk72.charles.tools.lib.CharlesTool;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ToolsMenu extends JMenu {
    public ToolsMenu(String name, CharlesFrame charlesFrame) {
        super(name);
        // The list order is kept, so the order of its entries and nulls sets the menu layout.
        for (CharlesTool tool : CharlesContext.getInstance().getUserTools()) {
            CharlesTool tool2 = tool;
            // A null entry in the tool list marks a separator
            if (tool2 != null) {
                // Tools that are not CharlesGUITool get no menu item and are skipped without
                // error.
                if (tool2 instanceof CharlesGUITool) {
                    ToolCheckBoxMenuItem menuItem = new ToolCheckBoxMenuItem((CharlesGUITool) tool2, true);
                    add(menuItem);
                }
            } else {
                addSeparator();
            }
        }
        // This separator is added whatever the tool list held, so the settings items are set apart
        // from the tools.
        addSeparator();
        JMenuItem actionExportItem = new JMenuItem(new ImportExportAction(this, "Import/Export Settings\u2026", charlesFrame));
        actionExportItem.setMnemonic('x');
        // Shift and the platform shortcut key, for example Ctrl+Shift+X.
        actionExportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));
        add(actionExportItem);
        // The profiles item uses the mnemonic 'n' and the key Y, with the same modifiers as the
        // export item.
        JMenuItem actionProfilesItem = new JMenuItem(new ProfilesAction(this, "Profiles...", charlesFrame));
        actionProfilesItem.setMnemonic('n');
        actionProfilesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));
        add(actionProfilesItem);
        JMenuItem actionPublishItem = new JMenuItem(new PublishSettingsAction(this, "Publish Gist Settings\u2026", charlesFrame));
        actionPublishItem.setMnemonic('g');
        // Z with the same modifiers gives the three settings items the consecutive keys X, Y and
        // Z.
        actionPublishItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));
        add(actionPublishItem);
    }

    /**
     * Builds a publish item like the one in the constructor, with the accelerator's key code and
     * modifier written as plain numbers.
     */
    private JMenuItem createPublishGistItem(CharlesFrame charlesFrame) {
        JMenuItem actionPublishItem = new JMenuItem(new PublishSettingsAction(this, "Publish Gist Settings\u2026", charlesFrame));
        actionPublishItem.setMnemonic('g');
        actionPublishItem.setAccelerator(KeyStroke.getKeyStroke(90, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | 1));
        return actionPublishItem;
    }

    /**
     * Builds an import/export item like the constructor's, with numeric key code and modifier
     * arguments.
     */
    private JMenuItem createImportExportItem(CharlesFrame charlesFrame) {
        JMenuItem actionExportItem = new JMenuItem(new ImportExportAction(this, "Import/Export Settings\u2026", charlesFrame));
        actionExportItem.setMnemonic('x');
        actionExportItem.setAccelerator(KeyStroke.getKeyStroke(88, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | 1));
        return actionExportItem;
    }

    /**
     * Builds a profiles item like the constructor's, with numeric key code and modifier arguments.
     */
    private JMenuItem createProfilesItem(CharlesFrame charlesFrame) {
        JMenuItem actionProfilesItem = new JMenuItem(new ProfilesAction(this, "Profiles...", charlesFrame));
        actionProfilesItem.setMnemonic('n');
        actionProfilesItem.setAccelerator(KeyStroke.getKeyStroke(89, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | 1));
        return actionProfilesItem;
    }

    /**
     * Opens the Gist publishing settings.
     */
    static final class PublishSettingsAction extends CharlesShowDialogAction {

        /**
         * Passed as the first argument to each dialog this action creates.
         */
        private final CharlesFrame frame;

        PublishSettingsAction(ToolsMenu menu, String name, CharlesFrame frame) {
            super(name);
            this.frame = frame;
        }

        @Override
        public Window createDialog(ActionEvent e) {
            return new SettingsDialog(frame, "Publish Gist Settings", new GistIntegrationSettingsPanel());
        }
    }

    /**
     * Opens the dialog that imports and exports groups of settings.
     */
    static final class ImportExportAction extends CharlesShowDialogAction {

        private final CharlesFrame frame;

        ImportExportAction(ToolsMenu menu, String name, CharlesFrame frame) {
            super(name);
            this.frame = frame;
        }

        @Override
        public Window createDialog(ActionEvent e) {
            // Each call builds a new ImportExportDialog around the frame kept at construction.
            return new ImportExportDialog(frame, "Import/Export Settings");
        }
    }

    /**
     * Opens the dialog that creates, renames, deletes and restores settings profiles.
     */
    static final class ProfilesAction extends CharlesShowDialogAction {

        private final CharlesFrame frame;

        ProfilesAction(ToolsMenu menu, String name, CharlesFrame frame) {
            super(name);
            this.frame = frame;
        }

        @Override
        public Window createDialog(ActionEvent e) {
            // Each call builds a new ProfilesDialog around the frame kept at construction.
            return new ProfilesDialog(frame, "Profiles");
        }
    }
}
