/*
 * Wraps an OK listener so the dialog is disposed after the listener runs. A null OK listener just
 * closes the dialog.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Runs the dialog's OK listener, then closes the dialog.
 */
final class DialogOkListener implements ActionListener {
   private ActionListener okListener;
   private JDialog dialog;

   DialogOkListener(ActionListener okListener, JDialog dialog) {
      this.okListener = okListener;
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent e) {
      if (okListener != null)
         okListener.actionPerformed(e);
      // The dialog is disposed only after the listener returns. If the listener throws, dispose is
      // skipped and the dialog stays open.
      dialog.dispose();
   }
}
