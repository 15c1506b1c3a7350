/*
 * Saves the root certificate by copying a file kept by the SSL manager. Which file is copied
 * depends on the filter chosen in the save dialog: the PEM file for the first filter and the DER
 * file for the second.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileSaver;
import com.xk72.util.ResourceCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

final class SslCertificateSaveHandler implements FileSaver {
    private ExtensionFileFilter pemFilter;
    private ExtensionFileFilter derFilter;
    private SaveSSLCACertificateAction action;

    SslCertificateSaveHandler(SaveSSLCACertificateAction saveSSLCACertificateAction, ExtensionFileFilter extensionFileFilter, ExtensionFileFilter extensionFileFilter2) {
        this.pemFilter = extensionFileFilter;
        this.derFilter = extensionFileFilter2;
    }

    @Override // com.xk72.charles.gui.lib.FileSaver
    public final boolean save(File file, FileFilter fileFilter) throws IOException {
        // Filters are matched by identity against the two instances given to the constructor. An
        // unrecognised filter copies nothing but still returns true.
        if (fileFilter == this.pemFilter) {
            File certFile = CharlesContext.getInstance().getSSLManager().getPemCertificateFile();
            // A missing source file stops the save with FileNotFoundException before the copy is
            // attempted, and the caller receives it as an IOException.
            if (!certFile.exists()) {
                throw new FileNotFoundException("Couldn't find certifiate file.");
            }
            ResourceCache.copy(certFile, file);
        } else if (fileFilter == this.derFilter) {
            // Same checks as the PEM branch, but with the binary DER file as the source.
            File certFile2 = CharlesContext.getInstance().getSSLManager().getDerCertificateFile();
            if (!certFile2.exists()) {
                throw new FileNotFoundException("Couldn't find certifiate file.");
            }
            ResourceCache.copy(certFile2, file);
        }
        return true;
    }
}
