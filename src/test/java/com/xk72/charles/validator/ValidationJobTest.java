/*
 * Tests the markup validator from the window. Map Remote sends every request for the validator
 * host to a local ValidationService. The test builds two pages as transactions with canned
 * responses, selects both in a session frame, and runs the Validator tool's action. It then waits
 * for the results frame, checks each row and the summary, and reads the messages for the invalid
 * page. The finally block closes the window and stops the service.
 */
package com.xk72.charles.validator;

import static com.xk72.charles.gui.GuiFixture.ctx;
import static com.xk72.charles.gui.GuiFixture.find;
import static com.xk72.charles.gui.GuiFixture.onEdt;
import static com.xk72.charles.gui.GuiFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.MapTool;
import com.xk72.charles.tools.MapTool$MapConfiguration;
import com.xk72.charles.tools.MapTool$MapConfiguration$MapMapping;
import com.xk72.charles.validator.gui.ValidatorSessionFrame;
import com.xk72.net.Location;
import com.xk72.proxy.http.HttpFields;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import standin.ValidationService;

/**
 * A valid and an invalid page of a session, validated from the Tools menu by the markup validator
 * (the stand-in, reached through Map Remote), and the results shown in the window.
 */
class ValidationJobTest {

	/**
	 * Builds a complete transaction by hand (URL, method, status line, HTML content type and
	 * body), so the pages can be validated without being fetched.
	 */
	private static Transaction page(String path, String html) throws Exception {
		Transaction t = new Transaction();
		t.setURL(new URL("http://example.com" + path));
		t.setMethod("GET");
		HttpFields header = new HttpFields();
		header.setFirstLine("HTTP/1.1 200 OK");
		header.addField("Content-Type", "text/html; charset=UTF-8");
		t.setResponseHeader(header);
		t.setResponseBody(html.getBytes(StandardCharsets.UTF_8));
		t.setStatus(80);
		return t;
	}

	@Test
	void validAndInvalidPagesFromTheWindow() throws Exception {
		ValidationService service = new ValidationService(0);
		CharlesFrame window = GuiFixture.open();
		try {
			MapTool map = ctx.getTool(MapTool.class);
			((MapTool$MapConfiguration) map.getToolConfiguration()).getMappings().add(new MapTool$MapConfiguration$MapMapping(new Location("http", "validator.w3.org", -1, "/*"), Location.parseURL("http://127.0.0.1:" + service.getPort() + "/")));
			map.activate(true);
			Session session = new Session();
			Transaction valid = page("/valid", "<p>fine</p>");
			Transaction invalid = page("/invalid", "<p>\n<b>bad</p>");
			session.addTransaction(valid);
			session.addTransaction(invalid);
			onEdt(() -> window.openSession(session, null).select(new ModelNode[] { valid, invalid }));
			// The action is triggered directly with a null event instead of through the menu.
			onEdt(() -> ctx.getTool(ValidatorTool.class).getAction().actionPerformed(null));

			// The wait ends only when the results frame is selected and its title shows both pages
			// done.
			ValidatorSessionFrame results = waitFor(() -> window.getSelectedFrame() instanceof ValidatorSessionFrame && "Validation (2/2)".equals(window.getSelectedFrame().getTitle()) ? (ValidatorSessionFrame) window.getSelectedFrame() : null);
			JTable table = find(results, JTable.class, t -> true);
			assertEquals("Valid", table.getValueAt(0, 2));
			assertEquals("1 errors, 0 warnings", table.getValueAt(1, 2));
			assertEquals("1 valid, 1 invalid, 0 failed; 1 errors, 0 warnings", find(results, JLabel.class, l -> l.getText().contains(" valid, ")).getText());
			// Selecting the invalid page's row fills the message area with its messages.
			onEdt(() -> table.setRowSelectionInterval(1, 1));
			String messages = find(results, JTextArea.class, t -> true).getText();
			// the one error, with its line
			assertTrue(messages.matches("Error \\(line 2\\): [^\n]+\n"), messages);
		} finally {
			GuiFixture.close();
			service.stop();
		}
	}

}
