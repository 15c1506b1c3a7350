/*
 * Settings panel that lists client SSL certificates, each tied to a host, in an add/remove table.
 * Rows are edited through the MyFormPanel dialog. save replaces the stored list with the table
 * rows, then deletes from the file store any certificate file that no remaining entry refers to.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration$ClientSSLCertificate;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.HeaderClickable;

import java.util.HashSet;
import java.util.Set;

public class ClientSSLCertificatesSettingsPanel extends SettingsPanel {

    private final ClientSSLCertificatesSettingsPanel$MyTableModel tableModel;

    public ClientSSLCertificatesSettingsPanel() {
        super(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.name"));
        setHelp(ctx.getBundle().getString("settings.clientSSLCertificates.help"));

        ClientSSLCertificatesConfiguration config = ctx.getConfiguration().getClientSSLCertificatesConfiguration();

        setLayout(FormUtils.fillLayout());
        add(FormUtils.wrappedTextArea(ctx.getBundle().getString("settings.clientSSLCertificates.blurb")));

        // The table model is seeded with the certificates currently in the configuration.
        tableModel = new ClientSSLCertificatesSettingsPanel$MyTableModel(this, config.getCertificates());
        AddRemoveTableHelper addRemoveTableHelper = new AddRemoveTableHelper(new HeaderClickable(tableModel), new ClientCertificateTableLayout(this));
        addRemoveTableHelper.setRowEditor(new ClientSSLCertificatesSettingsPanel$MyFormPanel(this, this));
        addRemoveTableHelper.setBorderTitle("Certificates");
        // The rows are 100 pixels tall to fit the layout given by ClientCertificateTableLayout.
        addRemoveTableHelper.setRowHeight(100);

        addRemoveTableHelper.addTo(this);
    }

    @Override
    public boolean save() {
        ClientSSLCertificatesConfiguration config = ctx.getConfiguration().getClientSSLCertificatesConfiguration();

        // Collects the file aliases of the certificates before the change, so that stale files can
        // be found afterwards. Entries with no certificate are skipped.
        Set<String> unreferencedFiles = new HashSet<String>();
        for (ClientSSLCertificatesConfiguration$ClientSSLCertificate ssl : config.getCertificates()) {
            if (ssl.getCertificate() != null)
                unreferencedFiles.add(ssl.getCertificate().getFileAlias());
        }

        config.setCertificates(tableModel.getRows());

        // Every alias still used after the change is struck from the set. For example, old aliases
        // {a, b} and new aliases {b, c} leave {a}, so only file a is deleted.
        for (ClientSSLCertificatesConfiguration$ClientSSLCertificate ssl : config.getCertificates()) {
            if (ssl.getCertificate() != null)
                unreferencedFiles.remove(ssl.getCertificate().getFileAlias());
        }

        // Each alias left in the set belongs to no saved entry, so its file is removed from the
        // file store.
        for (String file : unreferencedFiles)
            ctx.getFileStore().remove(file);

        return true;
    }

    public void updateForm() {
    }

}
