/*
 * Turns Up and Down on together when the settled selection holds at least one row, and off when it
 * is empty; adjusting events are skipped. The table's enabled state is handled by
 * UpDownEnabledListener instead.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class UpDownSelectionListener implements ListSelectionListener {
   private JTable table;
   private JButton upButton;
   private JButton downButton;

   UpDownSelectionListener(JTable table, JButton upButton, JButton downButton) {
      this.table = table;
      this.upButton = upButton;
      this.downButton = downButton;
   }

   public final void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) {
         int row = table.getSelectedRow();
         upButton.setEnabled(row != -1);
         downButton.setEnabled(row != -1);
      }
   }
}
