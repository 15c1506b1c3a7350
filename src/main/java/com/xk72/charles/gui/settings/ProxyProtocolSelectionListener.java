/*
 * Once a row in the external proxy panel's protocol table is selected, it selects that protocol in
 * the panel and then refreshes the form.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ProxyProtocolSelectionListener implements ListSelectionListener {

    private ExternalProxySettingsPanel panel;

    ProxyProtocolSelectionListener(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still changing are ignored, so only the final
        // selection is handled.
        if (!e.getValueIsAdjusting()) {
            final int selectedRow = panel.protocolsTable.getSelectedRow();
            // -1 means no row is selected, for example after the selection is cleared; the form is
            // then left as it was.
            if (selectedRow != -1) {
                // The protocol is selected before updateForm() so that the refresh shows the newly
                // chosen row.
                panel.selectProtocol(selectedRow);
                panel.updateForm();
            }
        }
    }

}
