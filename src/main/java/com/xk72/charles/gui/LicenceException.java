/*
 * Checked exception that only carries a message.
 */
package com.xk72.charles.gui;

class LicenceException extends Exception {

  public LicenceException(String message) {
    super(message);
  }
  
}
