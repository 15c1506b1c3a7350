/*
 * Exercises the system proxy integrations on Linux: each test saves a configuration file, starts a
 * context from it, and checks the port file written into a temporary browser profile, the enabled
 * flag and the messages the context would show. Firefox is switched on and off at startup, on
 * stop, through direct calls and through the GUI menu item, while the Windows and macOS paths must
 * stay unselected and silent. user.home points at the temporary directory during each test and is
 * restored afterwards.
 */
package com.xk72.charles.gui.menus;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyIntegration;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.macosx.IntegrationFactory;
import com.xk72.charles.macosx.MacOSXNative;
import com.xk72.charles.macosx.gui.MacOSXGUI;
import com.xk72.charles.mozilla.MozillaProxySettings;
import com.xk72.charles.nativesupport.NativeLibrary;
import com.xk72.charles.win32.WindowsProxyRegistry;
import com.xk72.charles.win32.gui.Win32HotkeyUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The system proxy settings on Linux: Firefox's are set for real, Windows' and macOS' are not
 * chosen. Every test uses the same profile, as the Firefox monitor keeps watching the files it
 * first saw.
 */
class ProxyIntegrationTest {
    @TempDir
    static Path dir;
    /**
     * Text of every info and error call; a fresh list per test instance, so indexes count from
     * that test's own messages.
     */
    private final List<String> messages = new ArrayList<>();
    private final String home = System.getProperty("user.home");
    private File portFile;

    @BeforeEach
    void profileWithAddOn() {
        // Skips every test off Linux, since all assertions expect the Linux outcome.
        assumeTrue(NativeLibrary.isLinux());
        File profile = new File(dir.toFile(), "profile");
        // Profile with the add-on's directory under extensions; the second test's "bare" profile
        // lacks it and gets the add-on prompt.
        new File(profile, "extensions/{3e9a3920-1b27-11da-8cd6-0800200c9a66}").mkdirs();
        portFile = new File(profile, "charles_port");
        // no Firefox of the user's own is found
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", home);
    }

    /**
     * A started proxy whose settings turn on all three integrations at startup.
     */
    private CharlesContext start(String firefoxProfilePath) throws IOException {
        CharlesConfiguration configuration = new CharlesConfiguration();
        ProxyConfiguration proxy = configuration.getProxyConfiguration();
        // The HTTP port is picked at start and read back from getProxyManager in the assertions.
        proxy.setDynamicHTTPPort(true);
        proxy.setFirefoxProfilePath(firefoxProfilePath);
        proxy.getWindowsConfiguration().setEnableAtStartup(true);
        proxy.getMacOSXConfiguration().setEnableAtStartup(true);
        proxy.getMozillaFirefoxConfiguration().setEnableAtStartup(true);
        File config = new File(dir.toFile(), "proxy.config");
        configuration.save(config);
        // Saved and named in this property before init, so the new context starts from these
        // settings.
        System.setProperty("charles.config", config.getPath());
        // Records message text in place of showing it, so tests can assert on it.
        CharlesContext context = new CharlesContext() {
            @Override
            public void info(String title, String message) {
                messages.add(message);
            }

            @Override
            public void error(String title, String message, Throwable t) {
                messages.add(message);
            }
        };
        context.init();
        context.start();
        return context;
    }

    @Test
    void startupSetsFirefoxOnlyAndStopTakesItAway() throws Exception {
        CharlesContext context = start(portFile.getParent());
        // First line is the HTTP port followed by " -1"; the second lists the hosts that skip the
        // proxy.
        assertEquals(List.of(context.getProxyManager().getHttpPort() + " -1", "localhost,127.0.0.1"), Files.readAllLines(portFile.toPath()));
        assertTrue(MozillaProxySettings.isEnabled());

        // the Windows registry and the macOS helper are not chosen here, and nothing fails
        assertFalse(WindowsProxyRegistry.isSupported() || WindowsProxyRegistry.isProxySet() || IntegrationFactory.isAvailable());
        assertInstanceOf(MacOSXGUI.class, IntegrationFactory.getInstance());
        assertFalse(ProxyIntegration.enableWindowsProxy() || ProxyIntegration.enableMacOSProxy());
        // Must return quietly; the empty list below shows neither reported anything.
        Win32HotkeyUtils.initHotkeys();
        MacOSXNative.beginAppNapActivity();
        assertEquals(List.of(), messages);

        // Stopping alone removes the port file and clears the flag.
        context.stop();
        assertFalse(portFile.exists() || MozillaProxySettings.isEnabled());
    }

    @Test
    void firefoxMissingOrWithoutAddOnIsReported() throws Exception {
        // No profile path, and user.home at the temporary directory, so no profile is found.
        CharlesContext context = start(null);
        assertEquals(List.of(), messages, "at startup a missing Firefox is passed over");
        // Asked directly, the missing profile is reported, unlike at startup.
        ProxyIntegration.enableMozillaProxy(true);
        assertFalse(MozillaProxySettings.isEnabled());
        assertTrue(messages.get(0).startsWith("Charles cannot find your installation of Mozilla Firefox."), messages.toString());

        // asked about the missing add-on, the answer is "Install"; the add-on file is not there
        File bare = new File(dir.toFile(), "bare");
        new File(bare, "extensions").mkdirs();
        // The live configuration change applies on the next enable call, without a restart.
        context.getConfiguration().getProxyConfiguration().setFirefoxProfilePath(bare.getPath());
        ProxyIntegration.enableMozillaProxy(true);
        assertTrue(messages.get(1).contains("Add-on for Firefox is not installed"), messages.toString());
        // Messages accumulate: 0 is the missing profile, 1 the add-on prompt, 2 the failed
        // install.
        assertTrue(messages.get(2).startsWith("Failed to install the Charles Autoconfiguration Add-on for Firefox (Cannot install"), messages.toString());
        assertFalse(MozillaProxySettings.isEnabled());
        context.stop();
    }

    @Test
    void firefoxMenuItemFollowsTheState() throws Exception {
        GuiFixture.open();
        try {
            GuiFixture.ctx.getConfiguration().getProxyConfiguration().setFirefoxProfilePath(portFile.getParent());
            // Menu 3 of the menu bar holds the toggle, matched by exact text.
            JCheckBoxMenuItem item = GuiFixture.find(GuiFixture.frame.getJMenuBar().getMenu(3), JCheckBoxMenuItem.class, i -> i.getText().equals("Mozilla Firefox Proxy"));
            GuiFixture.onEdt(item::doClick);
            assertTrue(item.isSelected() && portFile.exists() && MozillaProxySettings.isEnabled());

            // Proxy Settings > OK with a new HTTP port: the port file follows
            int port;
            // Binding port 0 yields a free port; closing at once leaves it for the proxy.
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                port = free.getLocalPort();
            }
            GuiFixture.ctx.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(false);
            GuiFixture.ctx.getConfiguration().getProxyConfiguration().setPort(port);
            // Run later because the modal dialog would block a direct call until closed.
            GuiFixture.later(() -> GuiFixture.frame.proxySettingsAction.actionPerformed(null));
            GuiFixture.ok(GuiFixture.dialog("Proxy Settings"));
            assertEquals(port + " -1", Files.readAllLines(portFile.toPath()).get(0));

            // the file is gone: the monitor turns the setting and the item off
            assertTrue(portFile.delete());
            // The monitor reacts asynchronously, so the test polls until the item clears.
            GuiFixture.waitFor(() -> !item.isSelected());
            assertFalse(MozillaProxySettings.isEnabled());

            // Two more clicks show the item still drives the setting after the monitor turned it
            // off.
            GuiFixture.onEdt(item::doClick);
            assertTrue(portFile.exists() && MozillaProxySettings.isEnabled());
            GuiFixture.onEdt(item::doClick);
            assertFalse(portFile.exists() || MozillaProxySettings.isEnabled());
        } finally {
            GuiFixture.close();
        }
    }
}
