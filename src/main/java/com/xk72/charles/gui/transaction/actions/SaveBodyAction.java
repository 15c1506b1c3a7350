/*
 * Saves one transaction body to a file the user picks. actionPerformed asks the subclass for the
 * bytes through getBody and proposes a file name taken from the last segment of the request path.
 * It asks before replacing an existing file, then writes the bytes. The Request and Response
 * subclasses supply the decoded request or response body. Any IOException, including one from
 * getBody, is shown in an error notice and is not thrown on.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.lib.ErrorMessages;
import com.xk72.charles.lib.UrlDecoder;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

abstract public class SaveBodyAction extends AbstractAction {
    protected Transaction transaction;

    public SaveBodyAction(String title, Transaction transaction) {
        super(title);
        this.transaction = transaction;
    }

    /**
     * Returns the bytes to write; null is allowed and produces an empty file.
     */
    abstract protected byte[] getBody() throws IOException;

    public void actionPerformed(ActionEvent e) {
        if (transaction != null) {
            try {
                JFileChooser fc = ChooserFactory.getChooser();
                // The body is read before any dialog opens, so a read failure shows the error
                // notice without asking for a file.
                byte[] zipped = getBody();
                // The proposed name goes into the chooser's current directory, where the user can
                // change it.
                File selectedFile = new File(fc.getCurrentDirectory(), fileNameFor(transaction));
                fc.setSelectedFile(selectedFile);
                int result = fc.showSaveDialog((Component) e.getSource());
                if (result != JFileChooser.APPROVE_OPTION)
                    return;
                selectedFile = fc.getSelectedFile();
                if (selectedFile.exists()) {
                    // Index 0 is "Replace"; "Cancel" or closing the dialog leaves the file as it is.
                    int answer = ExtendedJOptionPane.showOptionDialog((Component) e.getSource(), "A file named \"" + selectedFile.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Replace", "Cancel"}, "Replace");
                    if (answer != 0)
                        return;
                }
                // The file is created or truncated even when the body is null, which leaves it
                // empty.
                FileOutputStream fos = new FileOutputStream(selectedFile);
                try {
                    if (zipped != null)
                        fos.write(zipped);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException ignored) {
                ExtendedJOptionPane.showNotice((Component) e.getSource(), ignored, "Save Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Takes the text after the last slash, URL-decodes it and turns it into a usable file name.
     * For a path /images/logo.png the name starts from logo.png. A path that ends in a slash gives
     * an empty string before the safe-name step. The name is also used by SaveTransactionsAction
     * when it builds its directory paths.
     */
    public final static String fileNameFor(Transaction transaction) {
        String path = transaction.getPath();
        String provisional = UrlDecoder.decode(path.substring(path.lastIndexOf('/') + 1));
        return ErrorMessages.toSafeFileName(provisional, false);
    }

    public static class Request extends SaveBodyAction {

        public Request(Transaction transaction) {
            super("Save Request…", transaction);
        }

        protected byte[] getBody() throws IOException {
            return transaction.getDecodedRequestBody();
        }
    }

    public static class Response extends SaveBodyAction {

        public Response(Transaction transaction) {
            super("Save Response…", transaction);
        }

        protected byte[] getBody() throws IOException {
            return transaction.getDecodedResponseBody();
        }
    }

}
