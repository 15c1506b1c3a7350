package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.macosx.IntegrationFactory;
import com.xk72.charles.win32.WindowsProxyRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the Proxy Settings dialog: the proxy's own ports, and the proxy integration of
 * Windows, macOS and Mozilla Firefox (the pages of the platforms that have it). A change of a
 * proxy switch updates the forms of all pages.
 */
public class ProxySettingsPanel implements ItemListener, ActionListener {

    final ProxySettingsPanel$ProxiesPanel proxiesPanel;
    final ProxySettingsPanel$AbstractIntegrationPanel firstIntegrationPanel;
    final ProxySettingsPanel$AbstractIntegrationPanel secondIntegrationPanel;
    final ProxySettingsPanel$AbstractIntegrationPanel thirdIntegrationPanel;

    public ProxySettingsPanel() {
        proxiesPanel = new ProxySettingsPanel$ProxiesPanel(this);
        firstIntegrationPanel = new ProxySettingsPanel$WindowsPanel(this);
        secondIntegrationPanel = new ProxySettingsPanel$MacOSXPanel(this);
        thirdIntegrationPanel = new ProxySettingsPanel$MozillaFirefoxPanel(this);
        // Runs only after all four pages exist, because it reaches into each of them.
        updateForm();
    }

    public final SettingsPanel[] getPanels() {
        List<SettingsPanel> panels = new ArrayList<SettingsPanel>();
        panels.add(proxiesPanel);
        // The Windows and macOS pages are built on every platform but listed only where their
        // integration is supported. The ports page always comes first and Firefox always comes
        // last.
        if (WindowsProxyRegistry.isSupported()) panels.add(firstIntegrationPanel);
        if (IntegrationFactory.isAvailable()) panels.add(secondIntegrationPanel);
        panels.add(thirdIntegrationPanel);
        return panels.toArray(new SettingsPanel[0]);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        updateForm();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        updateForm();
    }

    private void updateForm() {
        proxiesPanel.updateForm();
        // Read after the ports page updates itself. Every integration page then gets the same
        // SOCKS state.
        boolean socks = proxiesPanel.enableSOCKSProxy.isSelected();
        firstIntegrationPanel.updateForm(socks);
        secondIntegrationPanel.updateForm(socks);
        thirdIntegrationPanel.updateForm(socks);
    }

    /**
     * Restarts a running proxy with the saved configuration; false when it could not start again
     * (the proxy has reported why).
     */
    static boolean applyChanges() {
        ProxyManager proxyManager = CharlesContext.getInstance().getProxyManager();
        // A disabled proxy has nothing to restart, so that counts as success.
        if (!proxyManager.isEnabled()) return true;
        // Stopped before starting again; isActive afterwards tells whether the start took.
        proxyManager.deactivate();
        proxyManager.start();
        return proxyManager.isActive();
    }

}
