/*
 * Action handler that calls the external proxy panel's updateForm() each time the control it is
 * attached to fires.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProxyFormRefreshListener implements ActionListener {

    private ExternalProxySettingsPanel panel;

    ProxyFormRefreshListener(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.updateForm();
    }

}
