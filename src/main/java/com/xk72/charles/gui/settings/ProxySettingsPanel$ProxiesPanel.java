/*
 * Builds the Proxies settings page, with HTTP, SOCKS and quick-configuration sections, and moves
 * port and proxy options between its Swing controls and the shared ProxyConfiguration. The
 * constructor fills the controls through applyConfiguration. updateForm recomputes which controls
 * are enabled and what the port fields show. preSave checks the typed numbers, and save writes
 * every control back before returning the result of ProxySettingsPanel.applyChanges. The two
 * initedStatic flags carry state from applyConfiguration into later updateForm calls, so a port
 * field is set to the configured port only once after it leaves dynamic mode.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ProxySettingsPanel$ProxiesPanel extends SettingsPanel {
    final JCheckBox enableSOCKSProxy;
    private final JCheckBox dynamicHTTPPort;
    private final JCheckBox dynamicSOCKSPort;
    private final JCheckBox socksTransparentHTTPProxying;
    private final JCheckBox defaultSocksTransparentHTTPProxyPorts;
    private final JCheckBox transparentProxy;
    private final JTextField httpProxyPort;
    private final JTextField socksProxyPort;
    private final JTextField socksTransparentHTTPProxyPorts;
    /**
     * True once the port field holds the configured static port and false while its dynamic box is
     * ticked, so the next switch to static writes the configured port once and later refreshes
     * keep what the user typed.
     */
    private boolean initedStaticHTTPPort;
    private boolean initedStaticSOCKSPort;
    final ProxySettingsPanel proxySettingsPanel;

    public ProxySettingsPanel$ProxiesPanel(ProxySettingsPanel proxySettingsPanel) {
        super(CharlesContext.getInstance().getBundle().getString("settings.proxy.proxies.name"));

        enableSOCKSProxy = new JCheckBox("Enable SOCKS proxy");
        dynamicHTTPPort = new JCheckBox("Use a dynamic port");
        dynamicSOCKSPort = new JCheckBox("Use a dynamic port");
        socksTransparentHTTPProxying = new JCheckBox("Enable HTTP proxying over SOCKS");
        defaultSocksTransparentHTTPProxyPorts = new JCheckBox("Include default HTTP ports (80, 443, 8080, 8443)");
        transparentProxy = new JCheckBox("Enable transparent HTTP proxying");
        httpProxyPort = new JTextField(4);
        socksProxyPort = new JTextField(4);
        socksTransparentHTTPProxyPorts = new JTextField(20);

        // Assigned before applyConfiguration runs, because initPortField registers
        // proxySettingsPanel as the action listener of both dynamic-port boxes.
        this.proxySettingsPanel = proxySettingsPanel;
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.proxy.proxies.help"));

        // Runs before the item listeners below are attached, so the initial selection of the SOCKS
        // and HTTP-over-SOCKS boxes is not reported to proxySettingsPanel.
        applyConfiguration(ctx.getConfiguration().getProxyConfiguration());

        enableSOCKSProxy.addItemListener(proxySettingsPanel);
        socksTransparentHTTPProxying.addItemListener(proxySettingsPanel);

        JButton restoreButton = new JButton("Restore Defaults");
        JButton httpModeButton = new JButton("HTTP Proxy Mode");
        JButton socksModeButton = new JButton("SOCKS Proxy Mode");
        restoreButton.addActionListener(new ProxiesResetListener(this, proxySettingsPanel));
        httpModeButton.addActionListener(new DisableSocksListener(this, proxySettingsPanel));
        socksModeButton.addActionListener(new EnableSocksListener(this, proxySettingsPanel));

        setLayout(FormUtils.plainLayout());

        JPanel httpPanel = new JPanel(FormUtils.plainLayout());
        httpPanel.setBorder(FormUtils.titledBorder("HTTP Proxy"));
        // The split 3 puts the label, the port field and the dynamic-port box into one cell, so
        // they share a single row.
        httpPanel.add(new EnableAwareJLabel("Port:", httpProxyPort), "label, grow 0, split 3");
        httpPanel.add(httpProxyPort);
        httpPanel.add(dynamicHTTPPort, "grow 0");
        httpPanel.add(transparentProxy, "span");
        add(httpPanel);

        JPanel socksPanel = new JPanel(FormUtils.plainLayout());
        socksPanel.setBorder(FormUtils.titledBorder("SOCKS Proxy"));
        socksPanel.add(enableSOCKSProxy);
        socksPanel.add(new EnableAwareJLabel("Port:", socksProxyPort), "label, grow 0, split 3");
        socksPanel.add(socksProxyPort);
        socksPanel.add(dynamicSOCKSPort, "grow 0");
        socksPanel.add(socksTransparentHTTPProxying);
        socksPanel.add(defaultSocksTransparentHTTPProxyPorts, "gap i");
        // The gap i offsets these two rows from the left, and split 2 keeps the label and the port
        // list in one cell.
        socksPanel.add(new EnableAwareJLabel("Ports:", socksTransparentHTTPProxyPorts), "gap i, label, grow 0, split 2");
        socksPanel.add(socksTransparentHTTPProxyPorts);
        add(socksPanel);

        JPanel quickPanel = new JPanel(new MigLayout());
        quickPanel.setBorder(FormUtils.titledBorder("Quick Configurations"));
        quickPanel.add(restoreButton, "grow 0, split 3");
        quickPanel.add(httpModeButton, "grow 0");
        quickPanel.add(socksModeButton, "grow 0");
        add(quickPanel);
    }

    void applyConfiguration(ProxyConfiguration configuration) {
        transparentProxy.setSelected(configuration.isTransparentProxy());
        enableSOCKSProxy.setSelected(configuration.isEnableSOCKSProxy());
        initedStaticHTTPPort = initPortField(httpProxyPort, configuration.getPort(), ctx.getProxyManager().getDynamicHTTPPort(), dynamicHTTPPort, configuration.isDynamicHTTPPort());
        initedStaticSOCKSPort = initPortField(socksProxyPort, configuration.getSOCKSPort(), ctx.getProxyManager().getDynamicSOCKSPort(), dynamicSOCKSPort, configuration.isDynamicSOCKSPort());
        socksTransparentHTTPProxying.setSelected(configuration.isEnableSOCKSTransparentHTTPProxying());
        defaultSocksTransparentHTTPProxyPorts.setSelected(configuration.isDefaultSOCKSTransparentHTTPProxyPorts());
        // The saved port list is shown joined by ", ", so ports 3128 and 9000 appear as "3128,
        // 9000".
        socksTransparentHTTPProxyPorts.setText(com.xk72.charles.lib.ErrorMessages.join(configuration.getSocksTransparentHTTPProxyPorts(), ", "));
    }

    /**
     * Ticks HTTP and clears SOCKS on the given integration panel, so only one of the two is
     * selected; setSOCKSProxyMode does the reverse.
     */
    static void setHTTPProxyMode(ProxySettingsPanel$AbstractIntegrationPanel integrationPanel) {
        integrationPanel.useHTTPProxy.setSelected(true);
        integrationPanel.useSOCKSProxy.setSelected(false);
    }

    static void setSOCKSProxyMode(ProxySettingsPanel$AbstractIntegrationPanel integrationPanel) {
        integrationPanel.useHTTPProxy.setSelected(false);
        integrationPanel.useSOCKSProxy.setSelected(true);
    }

    /**
     * Enabling follows a chain. The SOCKS dynamic box, the SOCKS port field and the
     * HTTP-over-SOCKS box need SOCKS enabled. The default-ports box and the port list also need
     * HTTP-over-SOCKS on. A port field is editable only while its dynamic box is clear. The port
     * fields are then refreshed from the current configuration and the proxy manager.
     */
    public void updateForm() {
        httpProxyPort.setEnabled(!dynamicHTTPPort.isSelected());
        dynamicSOCKSPort.setEnabled(enableSOCKSProxy.isSelected());
        socksProxyPort.setEnabled(enableSOCKSProxy.isSelected() && !dynamicSOCKSPort.isSelected());
        socksTransparentHTTPProxying.setEnabled(enableSOCKSProxy.isSelected());
        defaultSocksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying.isSelected());
        socksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying.isSelected());
        ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
        initedStaticHTTPPort = refreshPortField(httpProxyPort, proxyConfiguration.getPort(), ctx.getProxyManager().getDynamicHTTPPort(), dynamicHTTPPort, initedStaticHTTPPort);
        initedStaticSOCKSPort = refreshPortField(socksProxyPort, proxyConfiguration.getSOCKSPort(), ctx.getProxyManager().getDynamicSOCKSPort(), dynamicSOCKSPort, initedStaticSOCKSPort);

    }

    /**
     * Ticks the dynamic box from the configuration and returns whether the field now holds the
     * static port. In dynamic mode the field shows the running dynamic port, or keeps its old text
     * when the manager reports -1. For example, port 8888 with dynamic off gives the text "8888"
     * and the result true.
     */
    private boolean initPortField(JTextField field, int port, int dynamicPort, JCheckBox box, boolean dynamic) {
        box.setSelected(dynamic);
        box.addActionListener(proxySettingsPanel);
        if (dynamic) {
            if (dynamicPort != -1) {
                field.setText(dynamicPort + "");
            }
            return false;
        } else {
            field.setText(port + "");
            return true;
        }
    }

    /**
     * The last argument is the previous initedStatic flag. With the box ticked, the field shows
     * the dynamic port when it is known and false is returned. With the box clear, the configured
     * port is written only when the flag was false. So unticking dynamic with configured port 8888
     * puts "8888" in once, and later calls keep the user's edits.
     */
    private static boolean refreshPortField(JTextField field, int port, int dynamicPort, JCheckBox box, boolean dynamic) {
        if (box.isSelected()) {
            if (dynamicPort != -1) {
                field.setText(dynamicPort + "");
            }
            return false;
        } else {
            if (dynamic) {
                return true;
            } else {
                field.setText(port + "");
                return true;
            }
        }
    }

    @Override
    public boolean preSave() throws SettingsException {
        // prefToInt is called here only for its checks; save reads both fields again.
        prefToInt("HTTP Proxy Port", httpProxyPort.getText());
        prefToInt("SOCKS Proxy Port", socksProxyPort.getText());
        try {
            // The port list is parsed only to turn a NumberFormatException into a
            // SettingsException that names the field. save parses it again without a catch, so
            // save depends on this check having passed.
            com.xk72.charles.lib.ErrorMessages.parseIntegers(socksTransparentHTTPProxyPorts.getText());
            return true;
        } catch (NumberFormatException e) {
            throw new SettingsException("SOCKS Transparent HTTP proxying ports",
                    "Please check the list of ports, one of them is invalid:\n" + e.getMessage());
        }
    }

    @Override
    public boolean save() {
        ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
        proxyConfiguration.setTransparentProxy(transparentProxy.isSelected());
        proxyConfiguration.setEnableSOCKSProxy(enableSOCKSProxy.isSelected());
        proxyConfiguration.setDynamicHTTPPort(dynamicHTTPPort.isSelected());
        proxyConfiguration.setDynamicSOCKSPort(dynamicSOCKSPort.isSelected());
        // prefToIntSafe reads the same text that preSave already checked with prefToInt.
        proxyConfiguration.setPort(prefToIntSafe(httpProxyPort.getText()));
        proxyConfiguration.setSOCKSPort(prefToIntSafe(socksProxyPort.getText()));
        proxyConfiguration.setEnableSOCKSTransparentHTTPProxying(socksTransparentHTTPProxying.isSelected());
        proxyConfiguration.setDefaultSOCKSTransparentHTTPProxyPorts(defaultSocksTransparentHTTPProxyPorts.isSelected());
        proxyConfiguration.setSocksTransparentHTTPProxyPorts(com.xk72.charles.lib.ErrorMessages.parseIntegers(socksTransparentHTTPProxyPorts.getText()));
        return ProxySettingsPanel.applyChanges();
    }
}
