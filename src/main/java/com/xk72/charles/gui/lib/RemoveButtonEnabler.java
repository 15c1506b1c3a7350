/*
 * Re-checks the Remove button on every model change of any type, since inserts, deletes and
 * updates can each change whether the selection is removable.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class RemoveButtonEnabler implements TableModelListener {
   private JButton button;
   private JTable table;

   RemoveButtonEnabler(JButton button, JTable table) {
      this.button = button;
      this.table = table;
   }

   public final void tableChanged(TableModelEvent e) {
      button.setEnabled(AddRemoveTableHelper.hasRemovableRow(table));
   }
}
