/*
 * Document listener for the profile path field that calls the panel's profilePathChanged() for all
 * three kinds of document event. Typing, pasting and deleting are therefore handled the same way.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FirefoxProfilePathListener implements DocumentListener {

    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel;

    FirefoxProfilePathListener(ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel, ProxySettingsPanel settingsPanel) {
        this.firefoxPanel = firefoxPanel;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        firefoxPanel.profilePathChanged();
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        firefoxPanel.profilePathChanged();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        firefoxPanel.profilePathChanged();
    }

}
