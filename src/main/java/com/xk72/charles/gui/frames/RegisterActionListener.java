/*
 * Handles the Register button by reading the trimmed name and key from the dialog, and does
 * nothing if either is empty. LicenceChecker.validate returns a message when the pair is rejected,
 * which is shown as a warning, and null when it is accepted. On acceptance a notice is shown, the
 * name and key are saved in the registration configuration, and the application exits so that the
 * user starts it again.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.LicenceChecker;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RegisterActionListener implements ActionListener {
  private RegisterFrame registerFrame;

  RegisterActionListener(RegisterFrame registerFrame) {
    this.registerFrame = registerFrame;
  }

  public final void actionPerformed(ActionEvent actionEvent) {
    String name = registerFrame.tName.getText().trim();
    String serial = registerFrame.tSerial.getText().trim();
    if (name.length() > 0 && serial.length() > 0) {
      String message = LicenceChecker.validate(name, serial);
      if (message != null) {
        ExtendedJOptionPane.showNotice(registerFrame, message, "Charles Registration", JOptionPane.WARNING_MESSAGE);
      } else {
        ExtendedJOptionPane.showNotice(registerFrame, "Thank you for registering. Charles will now close. Please start Charles again to continue.", "Charles Registration", JOptionPane.INFORMATION_MESSAGE);

        CharlesContext charlesContext = CharlesContext.getInstance();
        charlesContext.getConfiguration().getRegistrationConfiguration().setName(name);
        charlesContext.getConfiguration().getRegistrationConfiguration().setKey(serial);
        charlesContext.exit(0, true);
      }
    }
  }
}
