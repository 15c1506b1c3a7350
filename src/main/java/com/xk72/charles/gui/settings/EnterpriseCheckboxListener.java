/*
 * Reacts to the enterprise checkbox on the gist integration panel by enabling the enterprise URL
 * field only while the box is ticked. When a token is already entered, it also queues a notice
 * that the token belongs to the current server.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

final class EnterpriseCheckboxListener implements ItemListener {

    /**
     * Starts true, so the first change made while a token is present shows the notice; it then
     * flips on each such change.
     */
    private boolean awaitingTokenPrompt;
    final GistIntegrationSettingsPanel panel;

    EnterpriseCheckboxListener(GistIntegrationSettingsPanel panel) {
        this.panel = panel;
        awaitingTokenPrompt = true;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Runs on every change, whether or not a token exists, so the URL field always follows the
        // checkbox.
        panel.enterpriseURL.setEnabled(e.getStateChange() == ItemEvent.SELECTED);

        final String tokenText = panel.token.getText();
        if (tokenText != null && !tokenText.isEmpty()) {
            // Warn only on every second change, so switching back does not warn again
            if (awaitingTokenPrompt) {
                awaitingTokenPrompt = false;
                // invokeLater makes the notice open after this event has finished being handled,
                // not inside the listener.
                SwingUtilities.invokeLater(new GitHubAuthorisationWarning(this));
            } else {
                awaitingTokenPrompt = true;
            }
        }
    }

}
