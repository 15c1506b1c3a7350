package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.ThrottleSettingsPanel;
import com.xk72.charles.macosx.IntegrationFactory;
import com.xk72.charles.mozilla.MozillaProxySettings;
import com.xk72.charles.tools.breakpoints.IBreakpointsTool;
import com.xk72.charles.win32.Win32Utils;
import com.xk72.charles.win32.WindowsProxyRegistry;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The Proxy menu: recording, throttling and breakpoints switches, the system proxy switches of the
 * platform, and the proxy settings dialogs.
 */
public class ProxyMenu extends JMenu {

    public ProxyMenu(String name, CharlesFrame frame) {
        super(name);
        setMnemonic('p');
        CharlesContext context = CharlesContext.getInstance();
        ProxyManager proxyManager = context.getProxyManager();
        int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        boolean recording = proxyManager.getRecordingSession() != null;
        JCheckBoxMenuItem recordingItem = new JCheckBoxMenuItem("Start Recording", recording);
        recordingItem.setEnabled(recording || frame.getSelectedFrame() instanceof SessionFrame);
        recordingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, shortcut));
        recordingItem.addItemListener(new SessionProxyToggleListener(this, frame));
        proxyManager.addPropertyChangeListener("recordingSession", new RecordingSessionListener(this, recordingItem, frame));
        frame.addPropertyChangeListener("selectedFrame", new SessionFrameEnablerListener(this, recordingItem));
        add(recordingItem);

        boolean throttling = proxyManager.isThrottling();
        JCheckBoxMenuItem throttlingItem = new JCheckBoxMenuItem(throttling ? "Stop Throttling" : "Start Throttling", throttling);
        throttlingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, shortcut));
        throttlingItem.addItemListener(e -> proxyManager.setThrottling(throttlingItem.isSelected()));
        proxyManager.addPropertyChangeListener("throttling", new ThrottlingListener(this, throttlingItem));
        add(throttlingItem);

        IBreakpointsTool breakpoints = context.getTool(IBreakpointsTool.class);
        JCheckBoxMenuItem breakpointsItem = new JCheckBoxMenuItem(breakpoints.isActive() ? "Disable Breakpoints" : "Enable Breakpoints", breakpoints.isActive());
        breakpointsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, shortcut));
        breakpointsItem.addItemListener(new BreakpointsToggleListener(this, breakpoints));
        breakpoints.addToolListener(new BreakpointsToolListener(this, breakpointsItem));
        add(breakpointsItem);
        addSeparator();

        JCheckBoxMenuItem enabledItem = new JCheckBoxMenuItem("Enable Proxy", proxyManager.isEnabled());
        ProxyToggleListener enabledListener = new ProxyToggleListener(this, context);
        enabledItem.addItemListener(enabledListener);
        proxyManager.addPropertyChangeListener("enabled", new CheckBoxEnabledSyncListener(this, enabledItem, enabledListener));
        add(enabledItem);

        if (IntegrationFactory.isAvailable()) {
            JCheckBoxMenuItem macItem = new JCheckBoxMenuItem("macOS Proxy", IntegrationFactory.getInstance().isProxyEnabled());
            MacOsProxyToggleListener macListener = new MacOsProxyToggleListener(this);
            macItem.addItemListener(macListener);
            IntegrationFactory.getInstance().addPropertyChangeListener("proxyEnabled", new ProxyEnabledSyncListener(this, macItem, macListener));
            add(macItem);
        }
        if (Win32Utils.isSupported()) {
            JCheckBoxMenuItem windowsItem = new JCheckBoxMenuItem("Windows Proxy", WindowsProxyRegistry.isProxySet());
            windowsItem.addItemListener(new WindowsProxyToggleListener(this));
            add(windowsItem);
        }
        JCheckBoxMenuItem mozillaItem = new JCheckBoxMenuItem("Mozilla Firefox Proxy", MozillaProxySettings.isEnabled());
        MozillaProxyToggleListener mozillaListener = new MozillaProxyToggleListener(this);
        mozillaItem.addItemListener(mozillaListener);
        MozillaProxySettings.addPropertyChangeListener(new EnabledCheckBoxSyncListener(this, mozillaItem, mozillaListener));
        add(mozillaItem);
        addSeparator();

        add(frame.recordingSettingsAction);
        add(new CharlesShowDialogAction("Throttle Settings\u2026") {
            public Window createDialog(ActionEvent e) {
                return new SettingsDialog(frame, "Throttle Settings", new ThrottleSettingsPanel());
            }
        });
        addSeparator();
        add(frame.sslProxyingAction);
        add(new SaveSSLCACertificateAction());
        add(new ExportSSLCACertificateAction());
        addSeparator();
        add(frame.proxySettingsAction);
        add(frame.accessControlAction);
        add(frame.externalProxyAction);
        add(frame.webInterfaceAction);
    }

    /**
     * Tells the user that the system proxy settings could not be changed.
     */
    static void showProxySettingsError() {
        ExtendedJOptionPane.showNotice(CharlesFrame.getMainFrame(), "The proxy settings of the system could not be changed. See the Error Log for details.", "Proxy Settings", JOptionPane.ERROR_MESSAGE);
    }

}
