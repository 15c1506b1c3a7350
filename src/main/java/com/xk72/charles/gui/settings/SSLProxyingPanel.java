/*
 * Settings page for SSL proxying: a HostSelectionPanel switches decryption on or off above a table
 * of location patterns. The constructor fills both from the shared ProxyConfiguration. save stores
 * the enabled flag and the table rows back and then asks the proxy manager to update SSL proxying.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.tools.gui.HostSelectionPanel;

class SSLProxyingPanel extends SettingsPanel {
	private final HostSelectionPanel modePanel;
	private final LocationsTableHelper locations;

	public SSLProxyingPanel() {
		super(CharlesContext.getInstance().getBundle().getString("settings.proxy.ssl.name"));
		setHelp(ctx.getBundle().getString("settings.proxy.ssl.help"));

		final ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

		modePanel = new HostSelectionPanel("SSL Proxying", 1);
		locations = new LocationsTableHelper(proxyConfiguration.getSSLLocations().getLocationPatterns(), false, false);
		locations.setBorderTitle("Locations");
		modePanel.setTable(locations);
		// configure sets only the mode panel's enabled state; the location rows come from the
		// LocationsTableHelper constructor above.
		configure(proxyConfiguration);
		setLayout(FormUtils.plainLayout());
		add(FormUtils.wrappedTextArea(ctx.getBundle().getString("settings.proxy.ssl.blurb")));
		add(modePanel.getView());
		locations.addTo(this);
	}

	void configure(ProxyConfiguration proxyConfiguration) {
		modePanel.setHostsEnabled(proxyConfiguration.isDecryptSSL());
	}

	@Override
    public boolean save() {
		final ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
		proxyConfiguration.setDecryptSSL(modePanel.isHostsEnabled());
		proxyConfiguration.setSSLLocations(new LocationPatternConfiguration(locations.getModel().getRows()));
		// updateSSLProxying is called only after both the decryption flag and the new locations
		// are written to the configuration.
		CharlesContext.getInstance().getProxyManager().updateSSLProxying();
		return true;
    }

	/**
	 * Empty: no control on this page has its state recomputed here.
	 */
	public void updateForm() {
	}
}
