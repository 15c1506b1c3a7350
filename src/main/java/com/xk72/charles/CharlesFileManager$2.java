package com.xk72.charles;

import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.lib.ErrorMessages;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.JFileChooser;

/**
 * Action that imports files picked in a multi-select dialog. A failure is logged at WARNING and
 * shown as a notice titled "Import Failed", never thrown.
 */
class CharlesFileManager$2 extends CharlesAction {
    final FileManager fileManager;

    CharlesFileManager$2(FileManager fileManager, String string, String string2) {
        super(string, string2);
        this.fileManager = fileManager;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        JFileChooser jFileChooser = ChooserFactory.getChooser();
        // A combined filter taking every extension of the nine single filters is built first, so
        // it can be offered as the default choice.
        ExtensionFileFilter extensionFileFilter = new ExtensionFileFilter();
        extensionFileFilter.addExtensions(this.fileManager.firstOpenFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.secondOpenFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.thirdOpenFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.fifthOpenFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.fourthOpenFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.sixthOpenFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.seventhOpenFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.eighthOpenFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.ninthOpenFilter.getExtensions());
        extensionFileFilter.setDescription("All Available");
        // Keeps the long merged extension list out of the label, which then shows only "All
        // Available".
        extensionFileFilter.setExtensionListInDescription(false);
        jFileChooser.addChoosableFileFilter(extensionFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.firstOpenFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.secondOpenFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.thirdOpenFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.fifthOpenFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.fourthOpenFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.sixthOpenFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.seventhOpenFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.eighthOpenFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.ninthOpenFilter);
        // Selects the combined filter so every supported file is visible when the dialog opens.
        jFileChooser.setFileFilter(extensionFileFilter);
        jFileChooser.setMultiSelectionEnabled(true);
        int n = jFileChooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
        // 0 is JFileChooser.APPROVE_OPTION; on cancel or a dialog error nothing happens.
        if (n == 0) {
            try {
                FileManager.access$1200(this.fileManager, jFileChooser.getSelectedFiles());
            } catch (Exception e) {
                FileManager.logger.log(Level.WARNING, "Import Failed", e);
                ExtendedJOptionPane.showNotice(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), ErrorMessages.describe(e), "Import Failed", 0);
            }
        }
    }
}
