package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Goes back to the generated root certificate; the chosen file is removed from the store on save.
 */
final class CertificateRemoveListener implements ActionListener {

    private final ServerSSLCertificateSettingsPanel panel;

    CertificateRemoveListener(ServerSSLCertificateSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // A null choice stands for the generated root certificate; only the pending choice changes
        // here, not the store.
        panel.rootCertificate = null;
        panel.updateForm();
    }

}
