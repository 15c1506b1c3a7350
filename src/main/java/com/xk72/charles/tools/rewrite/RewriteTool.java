/*
 * Entry point of the rewrite tool: it supplies the tool's name, menu action, shortcut key,
 * configuration class and settings panel, and creates the RewriteFilter that is applied to
 * traffic. It also provides helpers for loading and saving rewrite sets as XML files, and a main
 * method that opens the settings panel in a dialog against a test context.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.lib.ToolSettingsPanelAction;
import com.xk72.util.XmlObjectFiles;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

public class RewriteTool extends AbstractFilterTool {
    static final Logger log = Logger.getLogger("com.xk72.charles.tools.rewrite.RewriteTool");

    public RewriteTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.Rewrite.name"));
    }

    @Override
    public Action getAction() {
        // The action is created on the first call and reused on every later call.
        if (action == null) {
            action = new ToolSettingsPanelAction(this, true);
        }
        return action;
    }

    @Override
    public Class<? extends Configuration> getConfigurationClass() {
        return RewriteConfiguration.class;
    }

    @Override
    public KeyStroke getAccelerator() {
        // Shift plus the platform's menu-shortcut modifier plus E.
        return KeyStroke.getKeyStroke(KeyEvent.VK_E, Event.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new RewriteTool$MySettingsPanel(this, getName());
    }

    @Override
    public boolean hasSettingsPanel() {
        return true;
    }

    @Override
    protected final CharlesToolFilter createFilter() {
        // Returns a new filter on each call.
        return new RewriteFilter();
    }

    public static void main(String[] args) {
        // Must run before the constructor, which reads its name from
        // CharlesContext.getInstance().getBundle().
        CharlesContext.testInstance();

        final RewriteTool tool = new RewriteTool();
        final SettingsDialog settingsDialog = new SettingsDialog((Frame) null, "Rewrite Headers", tool.getSettingsPanel());
        settingsDialog.setVisible(true);
    }

    static JFileChooser createFileChooser() {
        final JFileChooser chooser = ChooserFactory.getChooser();
        // Adds an xml extension filter to the chooser's list of choosable filters.
        final ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.addExtension("xml");
        filter.setDescription("Rewrite Set XML Files");
        chooser.addChoosableFileFilter(filter);
        return chooser;
    }

    /**
     * Any read failure, including a file whose root object is not a RewriteSet array (a
     * ClassCastException), is logged and returns null, so callers must check for null.
     */
    static RewriteSet[] loadSets(File file) {
        try {
            return (RewriteSet[]) XmlObjectFiles.read(file);
        } catch (Exception ex) {
            log.log(Level.WARNING, ex.toString(), ex);
        }
        return null;
    }

    /**
     * Returns false instead of throwing when the write fails; the cause is only logged as a
     * warning.
     */
    static boolean saveSets(RewriteSet[] sets, File file) {
        try {
            XmlObjectFiles.write(file, sets);
            return true;
        } catch (Exception ex) {
            log.log(Level.WARNING, ex.toString(), ex);
        }
        return false;
    }
}
