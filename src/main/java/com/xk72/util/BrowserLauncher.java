/*
 * Opens a URL in the user's browser through java.awt.Desktop when it can browse; otherwise it runs
 * the system's own opener command, chosen from the os.name property. Any exception, including a
 * malformed URI or a command that cannot start, is logged as a warning and never reaches the
 * caller.
 */
package com.xk72.util;

import java.awt.Desktop;
import java.net.URI;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens a URL in the user's web browser. Failures are logged, not thrown.
 */
public final class BrowserLauncher {

    private static final Logger logger = Logger.getLogger(BrowserLauncher.class.getName());

    private BrowserLauncher() {
    }

    public static void openURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
            // os.name defaults to empty, so an unknown system falls through to xdg-open.
            String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            String[] command;
            if (os.startsWith("mac")) {
                command = new String[]{"open", url};
            } else if (os.startsWith("windows")) {
                command = new String[]{"rundll32", "url.dll,FileProtocolHandler", url};
            } else {
                command = new String[]{"xdg-open", url};
            }
            Process process = Runtime.getRuntime().exec(command);
            // Both output pipes are drained in the background so the child cannot block on a full
            // pipe; the process itself is never waited for.
            StreamDrainer.drain(process.getInputStream());
            StreamDrainer.drain(process.getErrorStream());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to open " + url + " in a browser", e);
        }
    }
}
