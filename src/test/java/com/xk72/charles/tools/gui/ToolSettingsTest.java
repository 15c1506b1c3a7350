package com.xk72.charles.tools.gui;

import static com.xk72.charles.gui.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.tools.NoCachingTool;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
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

	@Test
	void toolSettingsEditTheConfigurationAndTheToolActsThroughTheProxy() throws Exception {
		NoCachingTool tool = ctx.getTool(NoCachingTool.class);
		JMenu tools = frame.getJMenuBar().getMenu(4);
		ToolCheckBoxMenuItem item = find(tools, ToolCheckBoxMenuItem.class, m -> m.getText().equals("No Caching\u2026"));
		later(item::doClick);
		JDialog dialog = dialog("No Caching");
		onEdt(() -> find(dialog, JCheckBox.class, b -> b.getText().equals("Enable No Caching")).setSelected(true));
		ok(dialog);
		assertTrue(((SelectedHostsToolConfiguration) tool.getToolConfiguration()).isToolEnabled());
		assertTrue(waitFor(tool::isActive));
		assertTrue(item.isSelected());

		String[] seen = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen[0] = String.valueOf(exchange.getRequestHeaders().getFirst("If-Modified-Since"));
			exchange.getResponseHeaders().add("ETag", "\"1\"");
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/page");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ctx.getProxyManager().getHttpPort())));
			connection.setRequestProperty("If-Modified-Since", "Mon, 01 Jan 2024 00:00:00 GMT");
			assertEquals(200, connection.getResponseCode());
			assertNull(connection.getHeaderField("ETag"));
			assertEquals("no-cache", connection.getHeaderField("Cache-Control"));
			connection.getInputStream().readAllBytes();
		} finally {
			server.stop(0);
		}
		assertEquals("null", seen[0]);
	}

	@Test
	void mapSettingsListTheMappingsWithOneEnabledColumn() throws Exception {
		for (String name : new String[] { "Map Remote", "Map Local" }) {
			ToolCheckBoxMenuItem item = find(frame.getJMenuBar().getMenu(4), ToolCheckBoxMenuItem.class, m -> m.getText().equals(name + "\u2026"));
			later(item::doClick);
			JDialog dialog = dialog(name);
			JTable table = find(dialog, JTable.class, t -> true);
			assertEquals(List.of("", "Map From", name.equals("Map Local") ? "Local Path" : "Map To"), List.of(table.getColumnName(0), table.getColumnName(1), table.getColumnName(2)));
			ok(dialog);
		}
	}
}
