/*
 * Action handler for the token text field: it passes the field's current text to the gist panel's
 * showToken() and then calls saveAuth().
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class TokenPasteHandler implements ActionListener {

    private JTextField tokenField;
    private GistIntegrationSettingsPanel owner;

    TokenPasteHandler(GistIntegrationSettingsPanel owner, JTextField tokenField) {
        this.owner = owner;
        this.tokenField = tokenField;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // showToken() receives the typed text before saveAuth() runs; this order is kept on every
        // action.
        owner.showToken(tokenField.getText());
        owner.saveAuth();
    }

}
