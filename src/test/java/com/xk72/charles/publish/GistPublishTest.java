/*
 * Drives the publish tool through the GUI against a local GistApi server configured as the
 * enterprise address. Two selected transactions become one gist with a request file and a response
 * file for each. With no token, the anonymous choice fails and adds no gist. GuiFixture opens the
 * main window and supplies ctx. Actions run on the event thread through onEdt, except one that
 * opens a dialog, which runs through later so the test can click it.
 */
package com.xk72.charles.publish;

import static com.xk72.charles.gui.GuiFixture.click;
import static com.xk72.charles.gui.GuiFixture.ctx;
import static com.xk72.charles.gui.GuiFixture.dialog;
import static com.xk72.charles.gui.GuiFixture.later;
import static com.xk72.charles.gui.GuiFixture.notice;
import static com.xk72.charles.gui.GuiFixture.onEdt;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.config.GistIntegrationConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import javax.swing.Action;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.GistApi;

/**
 * Two transactions of a session published from the Tools menu as a gist to the stand-in gist API
 * at the enterprise address, and the refusal of an anonymous one.
 */
class GistPublishTest {

	@Test
	void twoTransactionsBecomeOneGistAndAnAnonymousOneIsRefused() throws Exception {
		GistApi api = new GistApi(0);
		CharlesFrame window = GuiFixture.open();
		try {
			GistIntegrationConfiguration config = ctx.getConfiguration().getGistIntegrationConfiguration();
			config.setEnterpriseGitHub(true);
			config.setEnterpriseURL("http://127.0.0.1:" + api.getPort());
			config.setAuthToken("token");
			config.setOpenGist(false);
			Session session = new Session();
			Transaction one = transaction("GET", "http://example.com/p/one", "", null, "Content-Type: text/plain", "first".getBytes(StandardCharsets.UTF_8));
			Transaction two = transaction("POST", "http://example.com/p/two", "", "sent".getBytes(StandardCharsets.UTF_8), "Content-Type: text/plain", "second".getBytes(StandardCharsets.UTF_8));
			session.addTransaction(one);
			session.addTransaction(two);
			// The two transactions are selected in the opened session frame before the action
			// runs.
			onEdt(() -> window.openSession(session, null).select(new ModelNode[] { one, two }));
			Action publish = ctx.getTool(PublishTool.class).getAction();

			onEdt(() -> publish.actionPerformed(null));
			assertEquals("Gist published at http://127.0.0.1:" + api.getPort() + "/gist/1", notice("Gist Published"));
			JSONObject gist = api.getGists().get(0);
			// The description counts the transactions and names their shared scheme and host.
			assertEquals("2 transactions to http://example.com", gist.getString("description"));
			JSONObject files = gist.getJSONObject("files");
			// Each file name is a three-digit sequence number, the path with each / turned into a
			// backslash, then request or response with .http.
			assertEquals(Set.of("001 - \\p\\one - request.http", "001 - \\p\\one - response.http", "002 - \\p\\two - request.http", "002 - \\p\\two - response.http"), files.keySet());
			// The request file ends with the POST body, and the response file with the response
			// body.
			assertTrue(files.getJSONObject("002 - \\p\\two - request.http").getString("content").endsWith("sent"));
			assertTrue(files.getJSONObject("002 - \\p\\two - response.http").getString("content").endsWith("second"));

			config.setAuthToken(null);
			// Runs through later rather than onEdt, because the action shows the Publish Gist
			// dialog that the test must then click.
			later(() -> publish.actionPerformed(null));
			click(dialog("Publish Gist"), "Publish Anonymously");
			assertTrue(notice("Error").startsWith("Failed to publish Gist"));
			// The failed anonymous attempt adds nothing, so there is still one gist.
			assertEquals(1, api.getGists().size());
		} finally {
			GuiFixture.close();
			api.stop();
		}
	}

}
