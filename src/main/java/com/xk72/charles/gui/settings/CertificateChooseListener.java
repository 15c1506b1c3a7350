/*
 * Handles the button that picks a custom root certificate. It opens a file chooser limited to .p12
 * and .pkcs12 files and copies the chosen file into the context's file store. It then records the
 * file name and what store returns as the panel's pending rootCertificate and refreshes the form.
 * Cancelling the dialog changes nothing, and a failed store reports an error and keeps the earlier
 * choice.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.ssl.CertificateConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Lets the user pick a PKCS#12 file for the root certificate; it is kept in the file store and
 * becomes the panel's pending choice.
 */
final class CertificateChooseListener implements ActionListener {

    private final ServerSSLCertificateSettingsPanel panel;

    CertificateChooseListener(ServerSSLCertificateSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        final JFileChooser fileChooser = ChooserFactory.getChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle("Choose a PKCS#12 root certificate file");
        fileChooser.setFileFilter(new ExtensionFileFilter(new String[]{"p12", "pkcs12"}, "PKCS#12 key file"));
        if (fileChooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
            final File file = fileChooser.getSelectedFile();
            try {
                // The panel field is replaced only after store succeeds, so an IOException leaves
                // the prior certificate in place and skips updateForm.
                panel.rootCertificate = new CertificateConfiguration(file.getName(), panel.ctx.getFileStore().store(file));
                panel.updateForm();
            } catch (IOException e1) {
                panel.ctx.error("Certificate Error", "Failed to store the certificate.", e1);
            }
        }
    }

}
