/*
 * Closes the registration dialog when Cancel is pressed, dropping whatever was typed and saving
 * nothing.
 */
package com.xk72.charles.gui.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
  private RegisterFrame registerFrame;

  CancelActionListener(RegisterFrame registerFrame) {
    this.registerFrame = registerFrame;
  }

  public final void actionPerformed(ActionEvent actionEvent) {
    registerFrame.dispose();
  }
}
