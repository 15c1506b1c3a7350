/*
 * Tests tool settings dialogs opened from the fifth menu of the main window. For No Caching, the
 * test enables the tool through its dialog and checks through the proxy that validators are
 * stripped while it is active and passed while it is not. For Map Remote, the test moves, removes
 * and adds rows in the mappings table and checks that the configuration keeps the table's order
 * after OK. The window is opened once for the class and closed after all tests.
 */
package com.xk72.charles.tools.gui;

import static com.xk72.charles.gui.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.tools.MapTool;
import com.xk72.charles.tools.MapTool$MapConfiguration;
import com.xk72.charles.tools.MapTool$MapConfiguration$MapMapping;
import com.xk72.charles.tools.NoCachingTool;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.Location;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ToolSettingsTest {

	@BeforeAll
	static void openWindow() throws Exception {
		open();
	}

	@AfterAll
	static void closeWindow() throws Exception {
		close();
	}

	private static JDialog openSettings(String name) throws Exception {
		// The menu item's text is the tool name followed by an ellipsis character. The click goes
		// through later(), and dialog(name) then finds the settings window.
		later(find(frame.getJMenuBar().getMenu(4), ToolCheckBoxMenuItem.class, m -> m.getText().equals(name + "\u2026"))::doClick);
		return dialog(name);
	}

	@Test
	void toolSettingsEditTheConfigurationAndTheToolActsThroughTheProxy() throws Exception {
		NoCachingTool tool = ctx.getTool(NoCachingTool.class);
		JDialog dialog = openSettings("No Caching");
		onEdt(() -> find(dialog, JCheckBox.class, b -> b.getText().equals("Enable No Caching")).setSelected(true));
		ok(dialog);
		assertTrue(((SelectedHostsToolConfiguration) tool.getToolConfiguration()).isToolEnabled());
		assertTrue(waitFor(tool::isActive));

		// A one-element array lets the server's handler lambda record the request headers it saw.
		String[] seen = new String[1];
		String date = "Mon, 01 Jan 2024 00:00:00 GMT";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen[0] = exchange.getRequestHeaders().getFirst("If-None-Match") + " " + exchange.getRequestHeaders().getFirst("If-Modified-Since") + " "
					+ exchange.getRequestHeaders().getFirst("Pragma");
			exchange.getResponseHeaders().add("ETag", "\"1\"");
			exchange.getResponseHeaders().add("Last-Modified", date);
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			// The first pass runs with the tool active. The end of each pass deactivates it, so
			// the second pass shows the behaviour when it is off.
			for (boolean active : new boolean[] { true, false }) {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/page").openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ctx.getProxyManager().getHttpPort())));
				connection.setRequestProperty("If-None-Match", "\"1\"");
				connection.setRequestProperty("If-Modified-Since", date);
				assertEquals(200, connection.getResponseCode());
				connection.getInputStream().readAllBytes();
				// the validators go both ways while it is on, and pass while it is off
				assertEquals(active ? "null null no-cache" : "\"1\" " + date + " null", seen[0]);
				// While the tool is on, the response's ETag and Last-Modified are removed, and
				// Expires 0 and Cache-Control no-cache are added; while it is off, the server's
				// headers pass unchanged.
				assertEquals(active ? "null null 0 no-cache" : "\"1\" " + date + " null null", connection.getHeaderField("ETag") + " "
						+ connection.getHeaderField("Last-Modified") + " " + connection.getHeaderField("Expires") + " " + connection.getHeaderField("Cache-Control"));
				onEdt(() -> tool.activate(false));
			}
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Map Remote's mappings moved, removed and added in its settings, kept in that order on OK.
	 */
	@Test
	void mapRemoteSettingsMoveRemoveAndAddMappings() throws Exception {
		MapTool tool = ctx.getTool(MapTool.class);
		// Hosts a to d with no destination give the table four rows, so the moves can be read as
		// the string "abcd".
		for (String host : List.of("a", "b", "c", "d")) {
			((MapTool$MapConfiguration) tool.getToolConfiguration()).getMappings().add(new MapTool$MapConfiguration$MapMapping(new Location(host), null));
		}
		JDialog dialog = openSettings("Map Remote");
		JTable table = find(dialog, JTable.class, t -> true);
		onEdt(() -> {
			find(dialog, JCheckBox.class, b -> b.getText().equals("Enable Map Remote")).setSelected(true);
			// Rows 1 and 2 (b and c) move up together, and the selection follows them to rows 0
			// and 1.
			table.setRowSelectionInterval(1, 2);
			button(dialog, "Up");
			assertEquals("bcad", rows(table));
			assertArrayEquals(new int[] { 0, 1 }, table.getSelectedRows());
			// a move stops at the edge: nothing moves when the first selected row is already at the top
			button(dialog, "Up");
			assertEquals("bcad", rows(table));
			// Down returns the same two rows to indices 1 and 2, giving "abcd" again.
			button(dialog, "Down");
			assertEquals("abcd", rows(table));

			// the row now at the first index removed is selected
			table.setRowSelectionInterval(1, 2);
			button(dialog, "Remove");
			assertEquals("ad", rows(table));
			// After removing b and c, d is at index 1 and becomes the selection.
			assertArrayEquals(new int[] { 1 }, table.getSelectedRows());
		});
		click(dialog, "Add");
		JDialog mapping = dialog("Edit Mapping");
		onEdt(() -> field(mapping, "Host:").setText("e"));
		ok(mapping);
		assertEquals("ade", rows(table));
		// The new mapping is appended at the end and selected.
		assertEquals(2, table.getSelectedRow());
		ok(dialog);
		// OK writes the table's order back to the configuration.
		assertEquals("[a, d, e]", ((MapTool$MapConfiguration) tool.getToolConfiguration()).getMappings().stream().map(m -> m.getSourceLocation().toString()).toList().toString());
	}

	private static void button(JDialog dialog, String text) {
		// Clicks the first button in the dialog whose text matches exactly.
		find(dialog, AbstractButton.class, b -> text.equals(b.getText())).doClick();
	}

	/**
	 * Concatenates column 1 of each row. In the Map Remote table that is the host, as the expected
	 * strings show.
	 */
	private static String rows(JTable table) {
		StringBuilder rows = new StringBuilder();
		for (int row = 0; row < table.getRowCount(); row++) {
			rows.append(table.getValueAt(row, 1));
		}
		return rows.toString();
	}
}
