/*
 * Handles the Add button. With a row editor, the fresh row from newRow goes to the editor's form;
 * without one, it is added straight to the model.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

final class AddRowAction implements ActionListener {
   private JTable table;
   private int column;
   private FormContent rowEditor;

   AddRowAction(JTable table, FormContent rowEditor, int column) {
      this.table = table;
      this.rowEditor = rowEditor;
      this.column = column;
   }

   public final void actionPerformed(ActionEvent e) {
      RowTableModel model = (RowTableModel)table.getModel();
      if (rowEditor != null) {
         Object row = model.newRow();
         rowEditor.newRow(row, model);
      } else {
         int row;
         // A negative result means the model did not add the row. Otherwise the table gets focus
         // and, unless column is -1, editing starts at that row and column.
         if ((row = model.addRow(model.newRow())) >= 0) {
            table.grabFocus();
            if (column != -1) {
               table.changeSelection(row, column, false, false);
               table.editCellAt(row, column);
            }
         }
      }
   }
}
