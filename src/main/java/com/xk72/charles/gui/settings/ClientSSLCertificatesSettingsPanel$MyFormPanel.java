/*
 * Editor form for a single client SSL certificate entry. The form pairs a host location with a
 * chosen certificate. setValue loads an entry into the fields, the Choose button hands control to
 * CertificateChooserAction, and save writes the location and the pending certificate back into
 * that same entry object. Because save reads the stored value, setValue must be called before
 * save.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration$ClientSSLCertificate;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationField;
import com.xk72.charles.ssl.CertificateConfiguration;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class ClientSSLCertificatesSettingsPanel$MyFormPanel extends AbstractSettingsFormPanel<ClientSSLCertificatesConfiguration$ClientSSLCertificate> {

    /**
     * Label text shown whenever no certificate is selected.
     */
    private static final String NONE_LABEL = "None";

    /**
     * Field for the host location that the certificate applies to.
     */
    private final LocationField source;

    final JLabel certificateName;

    /**
     * The entry being edited; save updates this object in place instead of creating a new one.
     */
    private ClientSSLCertificatesConfiguration$ClientSSLCertificate value;
    /**
     * The chooser action sets this field through setCertificate, and save copies it into the entry.
     */
    CertificateConfiguration certificate;
    /**
     * The owning settings panel, kept so the form can refer back to it.
     */
    final ClientSSLCertificatesSettingsPanel settingsPanel;

    public ClientSSLCertificatesSettingsPanel$MyFormPanel(ClientSSLCertificatesSettingsPanel panel, Component parent) {
        super("Edit Client SSL Certificate", parent);
        settingsPanel = panel;
        setHelp(ctx.getBundle().getString("settings.clientSSLCertificates.editor.help"));

        setLayout(FormUtils.plainLayout());

        source = new LocationField("Host", false, false);
        add(source.getPanel());

        certificateName = new JLabel();
        JButton sourceRootCertificateChooserButton = new JButton("Choose");

        JPanel sslPanel = new JPanel(new MigLayout("wrap,fill", "[fill,grow][]"));

        sslPanel.add(certificateName);
        sslPanel.add(sourceRootCertificateChooserButton, "wmin button");
        sslPanel.setBorder(FormUtils.titledBorder("Certificate"));
        add(sslPanel);

        String blurb = ctx.getBundle().getString("settings.clientSSLCertificates.editor.blurb");
        // The blurb is optional: the text area is added only when the bundle gives non-empty text.
        if (blurb != null && blurb.length() > 0) {
            add(FormUtils.wrappedTextArea(blurb), "span,left,growx");
        }

        // The chooser receives both the form and the owning panel so it can call back into
        // setCertificate.
        sourceRootCertificateChooserButton.addActionListener(new CertificateChooserAction(this, panel));
    }

    void setCertificate(CertificateConfiguration certificate) {
        this.certificate = certificate;
        // A null certificate clears the selection and shows the "None" label instead of a name.
        if (certificate != null) {
            this.certificateName.setText(certificate.getName());
        } else {
            certificateName.setText(NONE_LABEL);
        }
    }

    @Override
    public void setValue(ClientSSLCertificatesConfiguration$ClientSSLCertificate ssl) {
        this.value = ssl;
        // The pending certificate starts from the entry's current one, so saving without choosing
        // keeps it unchanged.
        this.certificate = ssl.getCertificate();
        source.setLocation(ssl.getLocation());
        certificateName.setText((ssl.getCertificate() != null)? ssl.getCertificate().getName() : NONE_LABEL);
    }

    @Override
    public ClientSSLCertificatesConfiguration$ClientSSLCertificate getValue() {
        return this.value;
    }

    @Override
    public boolean preSave() throws SettingsException {
        return super.preSave();
    }

    @Override
    public boolean save() {
        // Copies the field values into the entry set by setValue; if setValue was never called,
        // value is null and this line throws.
        value.setLocation(source.getLocation());
        value.setCertificate(certificate);
        return true;
    }

}
