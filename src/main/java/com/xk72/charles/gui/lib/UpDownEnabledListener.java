/*
 * Keeps Up and Down in step with the table's enabled property. Disabling the table turns both off;
 * enabling it turns both on only when some row is selected. The two buttons always share one
 * state.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

final class UpDownEnabledListener implements PropertyChangeListener {
   private JTable table;
   private JButton upButton;
   private JButton downButton;

   UpDownEnabledListener(JTable table, JButton upButton, JButton downButton) {
      this.table = table;
      this.upButton = upButton;
      this.downButton = downButton;
   }

   public final void propertyChange(PropertyChangeEvent e) {
      if ((Boolean)e.getNewValue()) {
         int row = table.getSelectedRow();
         upButton.setEnabled(row != -1);
         downButton.setEnabled(row != -1);
      } else {
         upButton.setEnabled(false);
         downButton.setEnabled(false);
      }
   }
}
