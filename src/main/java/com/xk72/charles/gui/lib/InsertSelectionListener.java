package com.xk72.charles.gui.lib;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class InsertSelectionListener implements TableModelListener {
   private AddRemoveTableHelper helper;

   InsertSelectionListener(AddRemoveTableHelper helper) {
      this.helper = helper;
   }

   public final void tableChanged(TableModelEvent e) {
      // Type 1 is TableModelEvent.INSERT; the inserted range becomes the selection and the table
      // gets focus.
      if (e.getType() == 1) {
         helper.table.grabFocus();
         helper.table.getSelectionModel().setSelectionInterval(e.getFirstRow(), e.getLastRow());
      }
   }
}
