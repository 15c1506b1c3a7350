/*
 * One-shot listener on a cell editor: it removes itself on stop or cancel. On stop it also
 * re-evaluates the owner's Remove button, since a committed edit can change whether the selected
 * rows are removable.
 */
package com.xk72.charles.gui.lib;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

final class CellEditorStopListener implements CellEditorListener {
   private CellEditorWatcher owner;

   CellEditorStopListener(CellEditorWatcher listener) {
      owner = listener;
   }

   public final void editingStopped(ChangeEvent e) {
      ((TableCellEditor)e.getSource()).removeCellEditorListener(this);
      owner.button.setEnabled(AddRemoveTableHelper.hasRemovableRow(owner.table));
   }

   public final void editingCanceled(ChangeEvent e) {
      ((TableCellEditor)e.getSource()).removeCellEditorListener(this);
   }
}
