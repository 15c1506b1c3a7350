/*
 * Compose action for a path node: it starts a GET request for the path's URL in the session that
 * contains the path.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.session.actions.AbstractComposeAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;

public class PathComposeAction extends AbstractComposeAction {
    private Path path;

    public PathComposeAction(Path path) {
        super("Compose", findSession(path));
        this.path = path;
    }

    /**
     * Climbs the parent chain until a Session is reached, so the path must have a Session
     * ancestor.
     */
    private static Session findSession(ModelNode node) {
        while (!(node instanceof Session))
            node = node.getParent();
        return (Session) node;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // If the path cannot form a URL, the exception is swallowed and the action does
            // nothing.
            compose(path.toURL(), "GET", null);
        } catch (MalformedURLException ignored) {
        }
    }
}
