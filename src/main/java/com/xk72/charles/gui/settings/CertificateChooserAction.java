/*
 * Lets the user pick a PKCS#12 key file, registers it with the context's file store, and gives the
 * form panel a certificate configuration that pairs the file's short name with the reference the
 * store returned. The chooser accepts only files, and the filter offers the p12 and pkcs12
 * extensions. If storing fails, the form is left unchanged and the error is reported through the
 * context.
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

final class CertificateChooserAction implements ActionListener {

    private ClientSSLCertificatesSettingsPanel settingsPanel;
    private ClientSSLCertificatesSettingsPanel$MyFormPanel formPanel;

    CertificateChooserAction(ClientSSLCertificatesSettingsPanel$MyFormPanel formPanel, ClientSSLCertificatesSettingsPanel settingsPanel) {
        this.formPanel = formPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        final JFileChooser fileChooser = ChooserFactory.getChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle("Choose a PKCS#12 certificate file");
        fileChooser.setFileFilter(new ExtensionFileFilter(new String[]{"p12", "pkcs12"}, "PKCS#12 key file"));
        // If the dialog is cancelled or closed, nothing is stored and the form keeps its current
        // certificate.
        if (fileChooser.showOpenDialog(formPanel) == JFileChooser.APPROVE_OPTION) {
            final File file = fileChooser.getSelectedFile();
            try {
                final String certificateFileReference = formPanel.settingsPanel.ctx.getFileStore().store(file);
                // The configuration keeps only the name, not the path, alongside the store
                // reference.
                formPanel.setCertificate(new CertificateConfiguration(file.getName(), certificateFileReference));
            } catch (IOException e1) {
                formPanel.settingsPanel.ctx.error("Certificate Error", "Failed to store the certificate.", e1);
            }
        }
    }

}
