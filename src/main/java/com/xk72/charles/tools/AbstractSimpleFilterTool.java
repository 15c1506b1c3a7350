package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.CertificateMatcher;
import com.xk72.proxy.ProxyEvent;

/**
 * A filter tool with nothing to set but its switch and, optionally, the locations it is limited
 * to. Its settings panel shows the tool's blurb and help.
 */
public abstract class AbstractSimpleFilterTool extends AbstractFilterTool {

	protected AbstractSimpleFilterTool(String name) {
		super(name);
	}

	protected abstract String getBlurb();

	protected abstract String getHelp();

	@Override
	public Class<? extends Configuration> getConfigurationClass() {
		// Every simple tool uses this one configuration type, the one its settings panel edits.
		return SelectedHostsToolConfiguration.class;
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		// A new panel on each call, showing the configuration the tool holds at that time.
		return new AbstractSimpleFilterTool$MySettingsPanel(this);
	}

	/**
	 * Whether the tool works on this exchange: on every one, or, with location selection on, on
	 * those at an enabled selected location.
	 */
	public boolean appliesTo(ProxyEvent e) {
		SelectedHostsToolConfiguration config = (SelectedHostsToolConfiguration) getToolConfiguration();
		// With location selection off, the list is not consulted, so an empty list still lets
		// every exchange through.
		return !config.isUseSelectedLocations() || CertificateMatcher.matches(e.toLocation(), config.getLocations().getLocationPatterns());
	}

}
