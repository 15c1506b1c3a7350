package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Menu action that saves the root certificate together with its private key as a PKCS#12 file,
 * protected by a password the user chooses.
 */
public class ExportSSLCACertificateAction extends AbstractAction {

    public ExportSSLCACertificateAction() {
        super("Export Root Certificate and Private Key\u2026");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JPasswordField field = new JPasswordField(20);
        int answer = ExtendedJOptionPane.showTypedDialog(CharlesFrame.getMainFrame(), new Object[] { "Choose a password for the exported file:", field }, "Export Root Certificate", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) return;

        JFileChooser chooser = ChooserFactory.getChooser();
        ExtensionFileFilter pkcs12Filter = new ExtensionFileFilter("p12", "PKCS#12 keystore");
        chooser.addChoosableFileFilter(pkcs12Filter);
        chooser.setFileFilter(pkcs12Filter);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "root-certificate.p12"));
        ChooserFactory.saveFile(chooser, new Pkcs12ExportHandler(this, pkcs12Filter, field.getPassword()));
    }

    void savePKCS12(char[] password, File file) throws IOException {
        CharlesContext.getInstance().getSSLManager().savePKCS12(password, file);
    }

}
