package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Copies certain HTTP entities to the clipboard. Should be subclassed by corresponding HTTP entities.
 */
@SuppressWarnings("serial")
public abstract class CopyToClipboardAction extends AbstractAction {
    protected CopyToClipboardAction(String name) {
        super(name);
    }

    /**
     * @return The entity that will reside in the clipboard. It may be null, in which case nothing is copied.
     */
    protected abstract Transferable getBody() throws IOException;

    /**
     * A null Transferable leaves the clipboard as it was. No ClipboardOwner is passed.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            Transferable contents = getBody();
            if (contents != null)
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
        } catch (IOException ioe) {
            // This cast assumes the event source is a Component; any other source throws
            // ClassCastException.
            ExtendedJOptionPane.showNotice((Component) e.getSource(), ioe, "Copy To Clipboard Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
