/*
 * Drives the settings dialogs of the fixture's frame as a user would: each opens from its action
 * or menu item, is edited on the event thread and confirmed, and the result is read from the
 * configuration reloaded from disk, so only what was saved counts. Invalid entries must bring
 * their error notice, keep the dialog open and save nothing.
 */
package com.xk72.charles.gui.settings;

import static com.xk72.charles.gui.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.proxy.ProxySettings;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(GuiFixture.class)
class SettingsDialogsTest {

	/**
	 * Reads the saved file rather than the live configuration, proving that OK wrote it.
	 */
	private static CharlesConfiguration saved() throws Exception {
		return CharlesConfiguration.load(CharlesConfiguration.getConfigFile());
	}

	private static JDialog openDialog(Action action, String title) throws Exception {
		// Called later because the dialog is modal and actionPerformed would not return until it
		// closed; dialog(title) then waits for it.
		later(() -> action.actionPerformed(new ActionEvent(frame, 0, null)));
		return dialog(title);
	}

	private static Action menuAction(int menu, String text) {
		// menu indexes the frame's menu bar; the item is matched by exact text.
		JMenu m = frame.getJMenuBar().getMenu(menu);
		return find(m, JMenuItem.class, i -> text.equals(i.getText())).getAction();
	}

	/**
	 * The settings dialogs that the tests below do not drive.
	 */
	@Test
	void otherSettingsDialogsOpenFromTheirMenuAndSaveOnOk() throws Exception {
		// Each row pairs an action with its dialog title; the viewer mappings title comes from
		// loadDefaultName.
		Object[][] dialogs = { { frame.webInterfaceAction, "Web Interface Settings" }, { frame.getActionSwitchboard().focusSettingsAction, "Focused Hosts" },
				{ frame.getActionSwitchboard().viewerMappingsAction, TransactionViewerContentTypeManager.loadDefaultName() } };
		for (Object[] d : dialogs) {
			// Deleted first, so its existence after OK proves this dialog saved.
			CharlesConfiguration.getConfigFile().delete();
			ok(openDialog((Action) d[0], (String) d[1]));
			assertTrue(CharlesConfiguration.getConfigFile().exists(), d[1] + " saves the configuration");
		}
	}

	@Test
	void proxySettingsShowTheConfigurationAndRestartTheProxy() throws Exception {
		// Set before opening to check the dialog reflects the configuration.
		ctx.getConfiguration().getProxyConfiguration().setTransparentProxy(true);
		// the HTTP port unchanged: the restart binds it again
		ctx.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(false);
		ctx.getConfiguration().getProxyConfiguration().setPort(ctx.getProxyManager().getHttpPort());
		// A free port from binding port 0, closed at once so SOCKS can bind it.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			ctx.getConfiguration().getProxyConfiguration().setSOCKSPort(free.getLocalPort());
		}
		JDialog dialog = openDialog(frame.proxySettingsAction, "Proxy Settings");
		assertTrue(find(dialog, JCheckBox.class, b -> b.getText().equals("Enable transparent HTTP proxying")).isSelected());
		onEdt(() -> find(dialog, JCheckBox.class, b -> b.getText().equals("Enable SOCKS proxy")).setSelected(true));
		ok(dialog);
		assertTrue(saved().getProxyConfiguration().isEnableSOCKSProxy());
		// After the restart the proxy is running again.
		assertTrue(ctx.getProxyManager().isActive());
	}

	@Test
	void invalidEntriesShowTheirErrorAndSaveNothing() throws Exception {
		JDialog recording = openDialog(frame.recordingSettingsAction, "Recording Settings");
		onEdt(() -> {
			find(recording, JCheckBox.class, b -> b.getText().equals("Limit recording history")).setSelected(true);
			field(recording, "Max requests:").setText("0");
		});
		// click rather than ok, since the dialog must stay open on this error.
		click(recording, "OK");
		assertEquals("Max Requests: Value must be greater than 0.", notice("Options Error"));
		assertTrue(recording.isShowing());
		assertEquals(0, ctx.getConfiguration().getRecordingConfiguration().getMaxTransactions());
		onEdt(() -> field(recording, "Max requests:").setText("500"));
		click(recording, "OK");
		// A valid limit brings a "Recording Limits" notice; the dialog closes once it is answered.
		notice("Recording Limits");
		waitFor(() -> !recording.isShowing());
		assertEquals(500, saved().getRecordingConfiguration().getMaxTransactions());

		JDialog external = openDialog(frame.externalProxyAction, "External Proxy Settings");
		// The protocol table is the one with two columns; row 0, column 0 turns on the scheme the
		// assertions read as HTTP.
		JTable protocols = find(external, JTable.class, t -> t.getColumnCount() == 2);
		onEdt(() -> {
			find(external, JCheckBox.class, b -> b.getText().equals("Use external proxy servers")).doClick();
			protocols.setValueAt(true, 0, 0);
			field(external, "Host:").setText("127.0.0.1");
		});
		// The port field is labelled ":" alone, beside the host.
		List<javax.swing.JTextField> hostPort = List.of(field(external, "Host:"), field(external, ":"));
		onEdt(() -> hostPort.get(1).setText("70000"));
		click(external, "OK");
		// 70000 exceeds 65535, so OK is refused and the live setting stays off.
		assertTrue(notice("External Proxies Error").contains("smaller than or equal to 65535"));
		assertFalse(ctx.getConfiguration().getExternalProxyConfiguration().isEnabled());
		onEdt(() -> hostPort.get(1).setText("3128"));
		ok(external);
		ExternalProxyConfiguration config = saved().getExternalProxyConfiguration();
		assertTrue(config.isEnabled());
		assertEquals("127.0.0.1", config.getSettings().get(ProxySettings.HTTP_SCHEME).getHost());
		assertEquals(3128, config.getSettings().get(ProxySettings.HTTP_SCHEME).getPort());
	}

	@Test
	void throttlePresetsFillTheFieldsAndAreSaved() throws Exception {
		JDialog dialog = openDialog(menuAction(3, "Throttle Settings\u2026"), "Throttle Settings");
		// The preset list is the only combo box with more than one item.
		JComboBox<?> presets = find(dialog, JComboBox.class, c -> c.getItemCount() > 1);
		ThrottlingConfiguration.ThrottlePreset preset = ThrottlingConfiguration.PRESETS.get(1);
		onEdt(() -> {
			find(dialog, JCheckBox.class, b -> b.getText().startsWith("Enable ")).setSelected(true);
			presets.setSelectedItem(preset);
		});
		// Choosing a preset fills the latency field with its value.
		assertEquals(String.valueOf(preset.getLatency()), field(dialog, "Round-trip latency (ms):").getText());
		onEdt(() -> field(dialog, "Round-trip latency (ms):").setText("12345"));
		// Editing a field by hand turns the choice into "Custom".
		assertEquals("Custom", presets.getSelectedItem());
		ok(dialog);
		assertEquals(12345, saved().getThrottlingConfiguration().getGlobalThrottleSetting().getLatency());
	}

	@Test
	void preferencesSslAndGistSaveTheirEntries() throws Exception {
		JDialog preferences = openDialog(frame.preferencesAction, "Charles Preferences");
		onEdt(() -> {
			find(preferences, JCheckBox.class, b -> b.getText().equals("Show memory usage")).setSelected(true);
			find(preferences, JCheckBox.class, b -> b.getText().equals("Open a new session")).setSelected(true);
			find(preferences, JCheckBox.class, b -> b.getText().equals("Warn when clearing a session")).setSelected(false);
		});
		ok(preferences);
		CharlesConfiguration config = saved();
		assertTrue(config.getUserInterfaceConfiguration().isShowMemoryUsage());
		assertTrue(config.getStartupConfiguration().isNewSession());
		assertFalse(config.getUserInterfaceConfiguration().isPromptToClearSession());

		JDialog ssl = openDialog(frame.sslProxyingAction, "SSL Proxying Settings");
		// the client certificates: one enabled column (HeaderClickable's), the host and the certificate
		assertEquals(3, find(ssl, JTable.class, t -> "Host".equals(t.getColumnName(1))).getColumnCount());
		onEdt(() -> find(ssl, JCheckBox.class, b -> b.getText().equals("Enable SSL Proxying")).setSelected(true));
		ok(ssl);
		assertTrue(saved().getProxyConfiguration().isDecryptSSL());

		JDialog gist = openDialog(menuAction(4, "Publish Gist Settings\u2026"), "Publish Gist Settings");
		// -5 is refused with a notice before the valid 7 is entered.
		onEdt(() -> field(gist, "Publish limit (MB):").setText("-5"));
		click(gist, "OK");
		assertEquals("Publish Limit: Please enter a non-negative number.", notice("Publish Error"));
		onEdt(() -> field(gist, "Publish limit (MB):").setText("7"));
		ok(gist);
		assertEquals(7, saved().getGistIntegrationConfiguration().getPublishLimit());
	}
}
