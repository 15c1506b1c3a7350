package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class TokenPasteHandler implements ActionListener {

    private JTextField tokenField;
    private GistIntegrationSettingsPanel$3 owner;

    TokenPasteHandler(GistIntegrationSettingsPanel$3 owner, JTextField tokenField) {
        this.owner = owner;
        this.tokenField = tokenField;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Reads the field when the button is clicked and passes that text on before calling
        // saveAuth().
        GistIntegrationSettingsPanel.access$700(owner.this$0, tokenField.getText());
        owner.this$0.saveAuth();
    }

}
