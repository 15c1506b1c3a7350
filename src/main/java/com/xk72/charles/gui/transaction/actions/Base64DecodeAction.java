/*
 * Abstract action whose subclasses supply the text to decode. On success the bytes go into a
 * scroll pane that is handed to AddRemoveTableHelper.showDialogAt along with the source component;
 * on failure only an error message is reported.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;
import com.xk72.proxy.codec.Base64Codec;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

/**
 * Decodes the Base 64 body and shows the resulting bytes in a read-only hex/ASCII pane.
 */
@SuppressWarnings("serial")
public abstract class Base64DecodeAction extends AbstractAction {
    private final Component source;

    protected Base64DecodeAction(Component source) {
        super("Base 64 Decode");
        this.source = source;
    }

    /**
     * @return The input body, expected to be Base 64 encoded.
     */
    protected abstract String getBody();

    public void actionPerformed(ActionEvent e) {
        byte[] decodedBytes;

        // Any exception from decoding is reported as an error and ends the action, so no dialog
        // opens.
        try {
            decodedBytes = Base64Codec.decode(getBody());
        } catch (Exception ex) {
            CharlesContext.getInstance().error("Failed to decode Base 64. Probably not valid Base 64 input.");
            return;
        }

        HexAsciiTextPane textComponent = new HexAsciiTextPane();
        textComponent.setEditable(false);
        textComponent.setBytes(decodedBytes);

        JScrollPane jsp = new JScrollPane(textComponent);
        // A preferred size of 700 by 200 sets the view's size, and longer output scrolls.
        jsp.setPreferredSize(new Dimension(700, 200));
        AddRemoveTableHelper.showDialogAt(jsp, source, null);
    }
}
