package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.ErrorMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asks the update address named by the system property charles.update.url for the latest version,
 * which the first line of the answer holds. A failed check is logged, and the user who asked is
 * told.
 */
public final class UpdateChecker {

  private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.UpdateChecker");

  private UpdateChecker() {
  }

  /**
   * @param userRequested true when the user asked, who is then also told that no update exists
   */
  public static void check(boolean userRequested) {
    String address = System.getProperty("charles.update.url");
    CharlesContext context = CharlesContext.getInstance();
    // Without the property no request is made, and only a user who asked is told.
    if (address == null) {
      logger.fine("No update address is set (charles.update.url)");
      if (userRequested) {
        context.info("Check for Updates", "No update address is set (charles.update.url).");
      }
      return;
    }
    try {
      // The current version goes in the query, so address A with version 4.2 asks A?version=4.2.
      URLConnection connection = URI.create(address + "?version=" + context.getVersionName()).toURL().openConnection();
      // Each limit is ten seconds, so a silent server ends the check with an IOException instead
      // of hanging it.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
      String latest;
      try {
        latest = in.readLine();
      } finally {
        in.close();
      }
      // Any first line that differs from the current version after trimming counts as an update,
      // whether newer or older; an empty answer counts as none.
      if (latest != null && !latest.trim().equals(context.getVersionName())) {
        context.info("Update Available", "Version " + latest.trim() + " is available.");
      } else if (userRequested) {
        context.info("No Update Available", "This is the latest version.");
      }
    } catch (IOException | IllegalArgumentException e) {
      if (userRequested) {
        context.error("Check for Updates", "Failed to check for updates at " + address + ": " + ErrorMessages.describe(e), e);
      } else {
        logger.log(Level.WARNING, "Failed to check for updates at " + address + ": " + e, e);
      }
    }
  }

}
