/*
 * Lets the user pick or clear a custom root certificate for SSL proxying, holding the choice in
 * rootCertificate until save runs. The Choose and Remove buttons each get a listener built with
 * this panel, and updateForm sets the label text and the Remove button's enabled state from the
 * pending choice. save compares the pending choice by reference with the configured certificate.
 * When they differ, it deletes the old certificate's stored file, if it has one, and installs the
 * new value. That value may be null, which the label shows as the automatically generated root.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.ssl.CertificateConfiguration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class ServerSSLCertificateSettingsPanel extends SettingsPanel
{
   private static final String DEFAULT_CERTIFICATE_LABEL = "Using automatically generated root certificate";
   private final JLabel certificateName;
   private final JPanel certificatePanel;
   private final JButton removeButton;

   /**
    * The pending, unsaved choice; null means no custom certificate and shows the default label.
    */
   CertificateConfiguration rootCertificate;

   public ServerSSLCertificateSettingsPanel()
   {
      super(CharlesContext.getInstance().getBundle().getString("settings.serverSSLCertificates.name"));
      setHelp(ctx.getBundle().getString("settings.serverSSLCertificates.help"));

      rootCertificate = ctx.getConfiguration().getProxyConfiguration().getSSLRootCertificate();

      setLayout(FormUtils.plainLayout());
      add(FormUtils.wrappedTextArea(ctx.getBundle().getString("settings.serverSSLCertificates.blurb")));

      certificateName = new JLabel();
      JButton button = new JButton("Choose");
      certificatePanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow][][]"));
      certificatePanel.add(certificateName);
      certificatePanel.add(button, "wmin button");
      add(certificatePanel);
      button.addActionListener(new CertificateChooseListener(this));

      // Remove button
      removeButton = new JButton("Remove");
      certificatePanel.add(removeButton, "wmin button");
      removeButton.addActionListener(new CertificateRemoveListener(this));

      removeButton.setEnabled(rootCertificate != null);
      updateForm();
   }

   /**
    * Changes only the pending choice and the form; nothing is persisted until save.
    */
   private void setRootCertificate(CertificateConfiguration rootCertificate)
   {
      this.rootCertificate = rootCertificate;
      updateForm();
   }

   @Override
   public boolean save()
   {
      ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
      CertificateConfiguration currentCertificate = proxyConfiguration.getSSLRootCertificate();
      // This is a reference test: choosing the same object again changes nothing, but a different
      // object with identical contents still counts as a change.
      if (rootCertificate != currentCertificate)
      {
         if ((currentCertificate != null) && (currentCertificate.getFileAlias() != null))
         {
            // The old certificate's stored file is deleted before the replacement is set, and only
            // when that certificate has a file alias.
            ctx.getFileStore().remove(currentCertificate.getFileAlias());
         }
         proxyConfiguration.setSSLRootCertificate(rootCertificate);
      }
      return true;
   }

   /**
    * A null choice shows the default label and disables Remove, since there is nothing to remove;
    * otherwise the certificate's name is shown and Remove is enabled.
    */
   public void updateForm()
   {
      if (rootCertificate != null)
      {
         certificateName.setText(rootCertificate.getName());
         removeButton.setEnabled(true);
      }
      else
      {
         certificateName.setText(DEFAULT_CERTIFICATE_LABEL);
         removeButton.setEnabled(false);
      }
   }
}
