package com.xk72.charles.gui;

import java.util.logging.Logger;

/**
 * The licence check. No registration key passes it, so the program stays unregistered and shows
 * its shareware notice.
 */
public final class LicenceChecker {

  private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.LicenceChecker");

  private LicenceChecker() {
  }

  /**
   * @return the message to show the user, or null if the key is accepted
   */
  public static String validate(String name, String key) {
    // Null is returned only if check returns normally, which it never does, so every key gets a
    // message.
    try {
      check(name, key);
      return null;
    } catch (LicenceException e) {
      return e.getMessage();
    }
  }

  /**
   * Registers the name and key from the configuration; a refused key leaves the program
   * unregistered.
   */
  public static void register(String name, String key) {
    String message = validate(name, key);
    if (message != null) {
      // A refused key is only logged, never shown, and startup goes on unregistered.
      logger.warning(message);
    }
  }

  private static void check(String name, String key) throws LicenceException {
    // Every name and key is refused; the name only goes into the message.
    throw new LicenceException("The registration key for " + name + " is not valid.");
  }

  public static boolean isRegistered() {
    // This is always false, matching check, which accepts no key.
    return false;
  }

  /**
   * Null while unregistered.
   */
  public static String getRegisteredName() {
    return null;
  }

}
