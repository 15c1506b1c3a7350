/*
 * Sends a prepared Gist through the GitHub API client and is run as a background task. On success
 * it either opens the Gist's page in a browser or shows its address, as the configuration chooses.
 * On any exception it logs the error and shows a message. In every case it then queues a cursor
 * reset on the Swing thread, which undoes the wait cursor set before the task started.
 */
package com.xk72.charles.publish;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.GistIntegrationConfiguration;
import com.xk72.util.BrowserLauncher;

import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.eclipse.egit.github.core.Gist;
import org.eclipse.egit.github.core.client.GitHubClient;
import org.eclipse.egit.github.core.service.GistService;

final class GistPublishTask implements Runnable {
    private GitHubClient client;
    private Gist gist;
    private GistIntegrationConfiguration configuration;
    private GistPublisher publisher;

    GistPublishTask(GistPublisher publisher, GitHubClient client, Gist gist, GistIntegrationConfiguration configuration) {
        this.client = client;
        this.gist = gist;
        this.configuration = configuration;
    }

    @Override
    public final void run() {
        try {
            GistService gistService = new GistService(client);
            // The Gist returned by the service, not the field, carries the page URL assigned by
            // the server.
            Gist gist = gistService.createGist(this.gist);

            if (configuration.isOpenGist()) {
                BrowserLauncher.openURL(gist.getHtmlUrl());
            } else {
                CharlesContext.getInstance().info("Gist Published", "Gist published at " + gist.getHtmlUrl());
            }
        } catch (Exception ex) {
            GistPublisher.LOGGER.log(Level.WARNING, "Failed to publish Gist", ex);
            CharlesContext.getInstance().error("Failed to publish Gist.\nPlease check you are connected to the internet and your Gist integration settings are correct.");
        } finally {
            // Placed in finally so the wait cursor is cleared on failure as well; invokeLater is
            // used because Swing components must be changed on the event thread.
            SwingUtilities.invokeLater(new CursorResetTask(this));
        }
    }
}
