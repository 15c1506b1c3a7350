/*
 * Passes a file chosen in a save dialog to the export action's savePKCS12, using the password
 * captured at construction. It does this only when the dialog's selected filter is the same
 * PKCS#12 filter object.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileSaver;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

final class Pkcs12ExportHandler implements FileSaver {
    private ExtensionFileFilter pkcs12Filter;
    /**
     * Handed unchanged to savePKCS12 on each save.
     */
    private char[] password;
    private ExportSSLCACertificateAction exportAction;

    Pkcs12ExportHandler(ExportSSLCACertificateAction action, ExtensionFileFilter pkcs12Filter, char[] charArray) {
        this.exportAction = action;
        this.pkcs12Filter = pkcs12Filter;
        this.password = charArray;
    }

    @Override // com.xk72.charles.gui.lib.FileSaver
    public final boolean save(File file, FileFilter fileFilter) throws IOException {
        // Filters are compared by identity, so a filter that is only equal to this one does not
        // match. Any other filter writes nothing, yet save still returns true.
        if (fileFilter == this.pkcs12Filter) {
            this.exportAction.savePKCS12(this.password, file);
        }
        return true;
    }
}
