/*
 * Watches the table's tableCellEditor property and attaches the shared stop listener to each new
 * editor; the null value set when editing ends is skipped. Together with CellEditorStopListener,
 * this refreshes the Remove button after every committed cell edit.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

final class CellEditorWatcher implements PropertyChangeListener {
   final JButton button;
   final JTable table;
   private CellEditorListener listener;

   CellEditorWatcher(JButton button, JTable table) {
      this.button = button;
      this.table = table;
      listener = new CellEditorStopListener(this);
   }

   public final void propertyChange(PropertyChangeEvent e) {
      TableCellEditor editor;
      if ((editor = (TableCellEditor)e.getNewValue()) != null)
         editor.addCellEditorListener(listener);
   }
}
