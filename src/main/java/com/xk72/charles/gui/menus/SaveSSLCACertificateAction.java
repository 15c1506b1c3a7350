/*
 * Menu action that saves the root certificate in one of two encodings. It prepares a shared file
 * chooser with a .crt and a .cer filter, preselects the .crt one and suggests a base file name in
 * the chooser's current directory. It then hands the chooser to ChooserFactory.saveFile with an
 * SslCertificateSaveHandler that copies the matching file.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class SaveSSLCACertificateAction extends AbstractAction {
    public SaveSSLCACertificateAction() {
        super("Save Charles Root Certificate\u2026");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = ChooserFactory.getChooser();
        ExtensionFileFilter pemFilter = new ExtensionFileFilter("crt", "Base 64 encoded certificate");
        ExtensionFileFilter derFilter = new ExtensionFileFilter("cer", "Binary certificate");
        chooser.addChoosableFileFilter(pemFilter);
        chooser.addChoosableFileFilter(derFilter);
        chooser.setFileFilter(pemFilter);
        // With the accept-all filter turned off, the user can only leave one of these two filters
        // selected, and the handler's filter check depends on that.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        String suggestedFilename = "charles-ssl-proxying-certificate";
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), suggestedFilename));
        ChooserFactory.saveFile(chooser, new SslCertificateSaveHandler(this, pemFilter, derFilter));
    }
}
