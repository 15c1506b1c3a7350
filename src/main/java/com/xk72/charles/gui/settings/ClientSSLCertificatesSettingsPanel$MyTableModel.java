package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration$ClientSSLCertificate;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The client certificates: the host location, the certificate and whether the entry is enabled.
 * The rows are a copy of the configured list until the panel saves.
 */
class ClientSSLCertificatesSettingsPanel$MyTableModel extends AbstractRowsTableModel<ClientSSLCertificatesConfiguration$ClientSSLCertificate> {

    final ClientSSLCertificatesSettingsPanel panel;

    ClientSSLCertificatesSettingsPanel$MyTableModel(ClientSSLCertificatesSettingsPanel panel, List<ClientSSLCertificatesConfiguration$ClientSSLCertificate> certificates) {
        super(new ArrayList<ClientSSLCertificatesConfiguration$ClientSSLCertificate>(certificates));
        this.panel = panel;
    }

    @Override
    public ClientSSLCertificatesConfiguration$ClientSSLCertificate newRow() {
        return new ClientSSLCertificatesConfiguration$ClientSSLCertificate();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0: return "Host";
            case 1: return "Certificate";
            default: return "Enabled";
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 2 ? Boolean.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        ClientSSLCertificatesConfiguration$ClientSSLCertificate certificate = getRowAt(row);
        switch (column) {
            case 0: return certificate.getLocation() != null ? certificate.getLocation().toString() : "";
            case 1: return certificate.getCertificate() != null ? certificate.getCertificate().getName() : "None";
            default: return certificate.isEnabled();
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 2;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        getRowAt(row).setEnabled(Boolean.TRUE.equals(value));
        setDirty();
        fireTableRowsUpdated(row, row);
    }
}
