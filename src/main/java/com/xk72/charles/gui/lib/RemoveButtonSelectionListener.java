/*
 * Re-checks the Remove button once the selection settles. Events still flagged as adjusting, such
 * as those during a mouse drag, are skipped, so the check runs once at the end.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class RemoveButtonSelectionListener implements ListSelectionListener {
   private JTable table;
   private JButton button;

   RemoveButtonSelectionListener(JButton button, JTable table) {
      this.button = button;
      this.table = table;
   }

   public final void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting())
         button.setEnabled(AddRemoveTableHelper.hasRemovableRow(table));
   }
}
