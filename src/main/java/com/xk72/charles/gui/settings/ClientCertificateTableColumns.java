/*
 * Column setup for the client certificate table: configure() passes columns 1 and 2, with the
 * value 5, to TableColumns.setFixedWidths.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TableColumns2;

import javax.swing.JTable;

final class ClientCertificateTableColumns implements TableColumns2 {

    private ClientSSLCertificatesSettingsPanel certificatesPanel;

    ClientCertificateTableColumns(ClientSSLCertificatesSettingsPanel certificatesPanel) {
    }

    @Override
    public final void configure(JTable table) {
        // Indexes count from zero, so column 0 is not named in this call.
        TableColumns.setFixedWidths(table, new int[]{1, 2}, 5);
    }

}
