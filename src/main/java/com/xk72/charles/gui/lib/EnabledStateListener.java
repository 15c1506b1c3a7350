/*
 * Keeps Add and Remove in step with the table's enabled property. Disabling the table turns both
 * buttons off; enabling it turns Add on and turns Remove on only if a selected row is removable.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

final class EnabledStateListener implements PropertyChangeListener {
   private JTable table;
   private JButton removeButton;
   private JButton addButton;

   EnabledStateListener(JButton addButton, JButton removeButton, JTable table) {
      this.addButton = addButton;
      this.removeButton = removeButton;
      this.table = table;
   }

   public final void propertyChange(PropertyChangeEvent evt) {
      if ((Boolean)evt.getNewValue()) {
         addButton.setEnabled(true);
         removeButton.setEnabled(AddRemoveTableHelper.hasRemovableRow(table));
      } else {
         addButton.setEnabled(false);
         removeButton.setEnabled(false);
      }
   }
}
