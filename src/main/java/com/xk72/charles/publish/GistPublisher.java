/*
 * The entry point for publishing selected transactions as a Gist. publish returns on an empty
 * selection, warns once about anonymous posting, and rejects selections over the size limit. It
 * then builds a GitHub client and the Gist contents through GistFileBuilder, sets a wait cursor
 * and hands the upload to GistPublishTask as a background task. combineHeadersAndBody is shared
 * with the builder to render each message.
 */
package com.xk72.charles.publish;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.GistIntegrationConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.Fields;
import com.xk72.util.BackgroundTasks;

import java.awt.Cursor;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.eclipse.egit.github.core.Gist;
import org.eclipse.egit.github.core.client.GitHubClient;

public final class GistPublisher {
    private static final long BYTES_PER_MB = 1048576;

    static final Logger LOGGER = Logger.getLogger("com.xk72.charles.publish.Publisher");
    private static final String ANONYMOUS_WARNING_KEY = "publish.gist.anonymous";

    private List<Transaction> transactions;

    private GistPublisher(Transaction transaction) {
        this(Collections.singletonList(transaction));
    }

    private GistPublisher(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    public GistPublisher(ModelNode[] nodes) {
        List<Transaction> transactions;
        TransactionCollector tc = new TransactionCollector();
        tc.addNodes(nodes);
        transactions = tc.getTransactions();
        // Sorted by start time so the Gist files are numbered in the order the requests began.
        Collections.sort(transactions, new StartTimeComparator());
        this.transactions = transactions;
    }

    public final void publish() {
        if (transactions.isEmpty()) {
            return;
        }

        final GistIntegrationConfiguration configuration = CharlesContext.getInstance().getConfiguration().getGistIntegrationConfiguration();

        // The warning appears only when there is no auth token, and only until the user has chosen
        // once to publish anonymously. Any choice other than index 0 stops the publish without
        // recording that the user was warned.
        if (configuration.getAuthToken() == null && !CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().alreadyWarned(ANONYMOUS_WARNING_KEY)) {
            if (CharlesContext.getInstance().options("Publish Gist", "This Gist will be published anonymously, which means you will not be able to delete it. You may authorize Charles to publish using your GitHub account in the Publish Gist Settings in the Tools menu.", null, JOptionPane.WARNING_MESSAGE, new String[]{"Publish Anonymously", "Cancel"}, "Publish Anonymously") != 0) {
                return;
            }

            CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().changeWarned(ANONYMOUS_WARNING_KEY, true);
        }

        // Request and response sizes are added to a running total, which is checked after each
        // transaction, so the publish stops as soon as the total passes the limit. With a limit of
        // 1, a total of 1048576 bytes is allowed but one more byte aborts.
        long totalPublishSize = 0;
        for (Transaction transaction : transactions) {
            totalPublishSize += transaction.getRequestSize();

            totalPublishSize += transaction.getResponseSize();
            if (totalPublishSize > configuration.getPublishLimit() * BYTES_PER_MB) {
                CharlesContext.getInstance().info("Gist publish aborted", "The size of the selected transaction(s) was greater than the configured maximum publish size");
                return;
            }
        }

        GitHubClient client;
        if (configuration.isEnterpriseGitHub()) {
            URI enterpriseURI = configuration.getEnterpriseURI();
            // Host and port come from the enterprise URI, with https used when the URI has no
            // scheme. A URI without a port gives -1 from getPort.
            client = new GitHubClient(enterpriseURI.getHost(), enterpriseURI.getPort(), enterpriseURI.getScheme() == null ? "https" : enterpriseURI.getScheme());
        } else {
            client = new GitHubClient();
        }
        if (configuration.getAuthToken() != null) {
            client.setOAuth2Token(configuration.getAuthToken());
        }
        client.setUserAgent("Charles Proxy");

        Gist gist = new Gist();
        gist.setPublic(!configuration.isSecret());

        GistFileBuilder fileBuilder = new GistFileBuilder(transactions);

        gist.setDescription(fileBuilder.describe());
        gist.setFiles(fileBuilder.buildFiles());

        // The wait cursor set here is cleared by GistPublishTask's finally block through
        // CursorResetTask.
        CharlesFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        BackgroundTasks.execute(new GistPublishTask(this, client, gist, configuration));
    }

    /**
     * Joins the header text and the body, skipping either one when it is null; if both are null
     * the result is an empty string.
     */
    static String combineHeadersAndBody(Fields fields, String body) {
        StringBuilder httpMessage = new StringBuilder();
        if (fields != null) {
            httpMessage.append(fields.toString());
        }
        if (body != null) {
            httpMessage.append(body);
        }

        return httpMessage.toString();
    }
}
