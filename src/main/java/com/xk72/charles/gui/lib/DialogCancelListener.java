package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Closes the dialog; used by Cancel and by the keys bound to close it.
 */
final class DialogCancelListener extends AbstractAction {
   private JDialog dialog;

   DialogCancelListener(JDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent e) {
      // Nothing is saved; dispose hides the dialog and releases its resources.
      dialog.dispose();
   }
}
