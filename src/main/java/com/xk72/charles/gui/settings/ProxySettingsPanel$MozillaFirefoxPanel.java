/*
 * Settings page for pointing Firefox at the proxy, with its switches enabled on every platform and
 * an extra field for the Firefox profile folder. A browse button and a document listener on the
 * field are wired to separate listener classes. profilePathChanged refreshes the status label and
 * also runs once at construction. On save the path is stored, blank becoming null. The proxy is
 * then applied to Firefox when HTTP or SOCKS is chosen, or Firefox's proxy is switched off
 * otherwise.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManagerUtils;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.mozilla.MozillaProxySettings;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The Mozilla Firefox page: besides the integration switches, where the Firefox profiles are (an
 * empty path looks in the usual places).
 */
class ProxySettingsPanel$MozillaFirefoxPanel extends ProxySettingsPanel$AbstractIntegrationPanel {

    final JTextField profilePath = new JTextField(30);
    /**
     * Starts as a single space, so the label has text before any status is shown.
     */
    private final JLabel profileStatus = new JLabel(" ");

    public ProxySettingsPanel$MozillaFirefoxPanel(ProxySettingsPanel proxySettingsPanel) {
        super(proxySettingsPanel, CharlesContext.getInstance().getBundle().getString("settings.proxy.mozilla.name"));
        setHelp(ctx.getBundle().getString("settings.proxy.mozilla.help"));
        ProxyConfiguration configuration = ctx.getConfiguration().getProxyConfiguration();
        // Passing true keeps the switches enabled whatever the platform.
        init(configuration.getMozillaFirefoxConfiguration(), true);

        JPanel profilePanel = new JPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow][]"));
        profilePanel.setBorder(FormUtils.titledBorder("Firefox Profiles"));
        profilePanel.add(new JLabel("Location:"));
        profilePanel.add(profilePath);
        JButton browse = new JButton("Choose\u2026");
        browse.addActionListener(new FirefoxProfileBrowseListener(this, proxySettingsPanel));
        profilePanel.add(browse);
        profilePanel.add(profileStatus, "span");
        add(profilePanel);

        // The text is set before the document listener is added, so loading the stored path does
        // not fire it. profilePathChanged is then called directly instead.
        profilePath.setText(configuration.getFirefoxProfilePath() != null ? configuration.getFirefoxProfilePath() : "");
        profilePath.getDocument().addDocumentListener(new FirefoxProfilePathListener(this, proxySettingsPanel));
        profilePathChanged();
    }

    /**
     * Tells whether Firefox profiles are found where the path points.
     */
    void profilePathChanged() {
        String path = profilePath.getText().trim();
        // A blank path means the usual location. Otherwise the folder is probed with
        // MozillaProxySettings.hasProfiles, and a folder without profiles shows the not-found
        // message.
        if (path.length() == 0) profileStatus.setText("Firefox's usual profile location is used.");
        else profileStatus.setText(MozillaProxySettings.hasProfiles(new File(path)) ? "Firefox profiles found." : "No Firefox profiles found at this location.");
    }

    @Override
    public boolean save() {
        ProxyConfiguration configuration = ctx.getConfiguration().getProxyConfiguration();
        String path = profilePath.getText().trim();
        // Blank text is saved as null, not as an empty string.
        configuration.setFirefoxProfilePath(path.length() > 0 ? path : null);
        if (save(configuration.getMozillaFirefoxConfiguration())) {
            ProxyManagerUtils.updateProxySettings();
        } else {
            // Reached when neither HTTP nor SOCKS is chosen.
            MozillaProxySettings.disableFirefoxProxy();
        }
        return true;
    }
}
