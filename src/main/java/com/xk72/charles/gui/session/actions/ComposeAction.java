package com.xk72.charles.gui.session.actions;

import com.xk72.charles.model.Session;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Composes a GET request for a URL the user types.
 */
public class ComposeAction extends AbstractComposeAction {

    public ComposeAction(Session session) {
        super("Compose\u2026", session);
    }

    public void actionPerformed(ActionEvent e) {
        // The dialogs are parented on the event source only when it is a component, and on null
        // otherwise.
        Component parent = e.getSource() instanceof Component ? (Component) e.getSource() : null;
        String url = JOptionPane.showInputDialog(parent, "URL:", "http://");
        // Null means the user cancelled the input dialog.
        if (url == null) {
            return;
        }
        try {
            // Surrounding whitespace is trimmed before parsing. The null header makes compose
            // build one that names only the host.
            compose(new URL(url.trim()), "GET", null);
        } catch (MalformedURLException ex) {
            JOptionPane.showMessageDialog(parent, "Not a URL: " + url, "Compose", JOptionPane.ERROR_MESSAGE);
        }
    }
}
