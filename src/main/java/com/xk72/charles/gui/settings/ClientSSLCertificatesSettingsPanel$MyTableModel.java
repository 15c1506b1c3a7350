/*
 * Table model for the client certificate list, showing each certificate's host location and
 * certificate name. It works on its own ArrayList built from the given list. Adding or removing
 * rows therefore does not change the list passed in, though the row objects are shared with it.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration$ClientSSLCertificate;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The client certificates: the host location and the certificate (HeaderClickable adds the
 * enabled column). The rows are a copy of the configured list until the panel saves.
 */
class ClientSSLCertificatesSettingsPanel$MyTableModel extends AbstractRowsTableModel<ClientSSLCertificatesConfiguration$ClientSSLCertificate> {

    ClientSSLCertificatesSettingsPanel$MyTableModel(ClientSSLCertificatesSettingsPanel panel, List<ClientSSLCertificatesConfiguration$ClientSSLCertificate> certificates) {
        // The list is new, but it holds the same certificate objects as the one passed in.
        super(new ArrayList<ClientSSLCertificatesConfiguration$ClientSSLCertificate>(certificates));
    }

    @Override
    public ClientSSLCertificatesConfiguration$ClientSSLCertificate newRow() {
        return new ClientSSLCertificatesConfiguration$ClientSSLCertificate();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Host" : "Certificate";
    }

    @Override
    public Object getValueAt(int row, int column) {
        ClientSSLCertificatesConfiguration$ClientSSLCertificate certificate = getRowAt(row);
        // Column 0 is the location as text, or an empty string when none is set.
        if (column == 0) return certificate.getLocation() != null ? certificate.getLocation().toString() : "";
        // Any other column index gives the certificate's name, or "None" when no certificate is
        // attached.
        return certificate.getCertificate() != null ? certificate.getCertificate().getName() : "None";
    }
}
