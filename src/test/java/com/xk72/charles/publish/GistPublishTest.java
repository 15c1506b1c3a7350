package com.xk72.charles.publish;

import static com.xk72.charles.tools.ProxyFixture.fetch;
import static com.xk72.charles.tools.ProxyFixture.origin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.config.GistIntegrationConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.tools.ProxyFixture;

import java.net.URI;
import java.util.List;
import java.util.Set;

import org.eclipse.egit.github.core.Gist;
import org.eclipse.egit.github.core.client.GitHubClient;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.GistApi;

/**
 * Two recorded transactions published as a gist to the stand-in gist API at the enterprise
 * address, and the refusal without a token.
 */
class GistPublishTest {

	/**
	 * The client and gist as GistPublisher.publish makes them before it hands them to the task.
	 */
	private static void publish(List<Transaction> transactions, GistIntegrationConfiguration config) {
		URI uri = config.getEnterpriseURI();
		GitHubClient client = new GitHubClient(uri.getHost(), uri.getPort(), uri.getScheme());
		if (config.getAuthToken() != null) {
			client.setOAuth2Token(config.getAuthToken());
		}
		Gist gist = new Gist();
		GistFileBuilder builder = new GistFileBuilder(transactions);
		gist.setDescription(builder.describe());
		gist.setFiles(builder.buildFiles());
		new GistPublishTask(null, client, gist, config).run();
	}

	@Test
	void twoTransactionsBecomeOneGistAndAMissingTokenIsRefused() throws Exception {
		GistApi api = new GistApi(0);
		Session session = new Session();
		ProxyFixture.context().getProxyManager().setRecordingSession(session);
		try {
			fetch(origin() + "/p/one");
			fetch(origin() + "/p/two");
			TransactionCollector collector = new TransactionCollector();
			collector.addNode(session);
			List<Transaction> transactions = collector.getTransactions();
			assertEquals(2, transactions.size());

			GistIntegrationConfiguration config = ProxyFixture.context().getConfiguration().getGistIntegrationConfiguration();
			config.setEnterpriseGitHub(true);
			config.setEnterpriseURL("http://127.0.0.1:" + api.getPort());
			config.setAuthToken("token");
			config.setOpenGist(false);
			publish(transactions, config);

			JSONObject gist = api.getGists().get(0);
			assertEquals("2 transactions to " + origin(), gist.getString("description"));
			assertEquals(Set.of("001 - \\p\\one - request.http", "001 - \\p\\one - response.http", "002 - \\p\\two - request.http", "002 - \\p\\two - response.http"),
					gist.getJSONObject("files").keySet());
			assertTrue(gist.getJSONObject("files").getJSONObject("002 - \\p\\two - response.http").getString("content").endsWith("hello /p/two"));
			assertTrue(ProxyFixture.messages.contains("Gist Published: Gist published at http://127.0.0.1:" + api.getPort() + "/gist/1"), ProxyFixture.messages.toString());

			config.setAuthToken(null);
			publish(transactions, config);
			assertEquals(1, api.getGists().size());
			assertTrue(ProxyFixture.messages.get(ProxyFixture.messages.size() - 1).startsWith("Error: Failed to publish Gist"), ProxyFixture.messages.toString());
		} finally {
			ProxyFixture.context().getProxyManager().setRecordingSession(null);
			api.stop();
		}
	}

}
