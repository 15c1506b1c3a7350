package com.xk72.charles.gui.settings;

/**
 * The pages of the SSL Proxying Settings dialog.
 */
public class SslSettingsPanelFactory {

	public SettingsPanel[] getPanels() {
		// Builds fresh panels on each call, in this page order.
		return new SettingsPanel[]{new SSLProxyingPanel(), new ClientSSLCertificatesSettingsPanel(), new ServerSSLCertificateSettingsPanel()};
	}

}
