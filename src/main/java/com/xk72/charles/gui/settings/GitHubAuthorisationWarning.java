/*
 * Runnable queued by the enterprise checkbox listener. It shows an information notice on the gist
 * integration panel saying that the saved token will not work on another GitHub installation.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import javax.swing.JOptionPane;

final class GitHubAuthorisationWarning implements Runnable {

    private EnterpriseCheckboxListener owner;

    GitHubAuthorisationWarning(EnterpriseCheckboxListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ExtendedJOptionPane.showNotice(owner.panel, "You have a saved authorisation token for your current GitHub server.  This token will not be valid for other GitHub installations.", "GitHub Authorization", JOptionPane.INFORMATION_MESSAGE);
    }

}
