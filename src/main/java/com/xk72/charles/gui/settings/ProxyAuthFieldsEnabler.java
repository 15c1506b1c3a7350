/*
 * Change listener for the external proxy panel's requires-authentication control. While that
 * control is selected, it enables the username and password labels and fields. The domain label,
 * domain field and editor help are enabled only when the panel also shows the domain editor.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ProxyAuthFieldsEnabler implements ChangeListener {

    private ExternalProxySettingsPanel panel;

    ProxyAuthFieldsEnabler(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // Example: with authentication selected and showDomainEditor false, only username and
        // password are enabled, and the three domain-related components stay disabled.
        panel.lProxyDomain.setEnabled(panel.showDomainEditor && panel.bRequiresAuthentication.isSelected());
        panel.lProxyUsername.setEnabled(panel.bRequiresAuthentication.isSelected());
        panel.lProxyPassword.setEnabled(panel.bRequiresAuthentication.isSelected());
        panel.fProxyDomain.setEnabled(panel.showDomainEditor && panel.bRequiresAuthentication.isSelected());
        panel.fProxyUsername.setEnabled(panel.bRequiresAuthentication.isSelected());
        panel.fProxyPassword.setEnabled(panel.bRequiresAuthentication.isSelected());
        panel.lProxyEditorHelp.setEnabled(panel.showDomainEditor && panel.bRequiresAuthentication.isSelected());
    }

}
