package com.xk72.charles.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes the help dialog (bound to Escape).
 */
final class HelpJDialogClosure extends AbstractAction {

  private final HelpJDialog dialog;

  HelpJDialogClosure(HelpJDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent e) {
    dialog.dispose();
  }

}
