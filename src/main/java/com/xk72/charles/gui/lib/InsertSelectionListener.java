/*
 * Reacts only to inserts. setSelectionInterval replaces any earlier selection, and the event's
 * first and last rows are used directly as table rows.
 */
package com.xk72.charles.gui.lib;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class InsertSelectionListener implements TableModelListener {
   private AddRemoveTableHelper helper;

   InsertSelectionListener(AddRemoveTableHelper helper) {
      this.helper = helper;
   }

   public final void tableChanged(TableModelEvent e) {
      // The inserted range becomes the selection and the table gets focus.
      if (e.getType() == TableModelEvent.INSERT) {
         helper.table.grabFocus();
         helper.table.getSelectionModel().setSelectionInterval(e.getFirstRow(), e.getLastRow());
      }
   }
}
