/*
 * Adds Up and Down buttons to the Add/Remove panel so rows can be reordered. The subclass replaces
 * only createButtonPanel, which the base class calls once while building its panel. The Up and
 * Down buttons start disabled and follow the selection and the table's enabled property through
 * two listeners. Each move asks the model to shift the selected rows by one and then selects the
 * indices the model returns.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

public final class UpDownTableHelper<T> extends AddRemoveTableHelper<T> {
   public UpDownTableHelper(RowTableModel<T> model) {
      super(model);
   }

   public UpDownTableHelper(RowTableModel<T> model, TableColumns2 columns) {
      super(model, columns);
   }

   protected final JPanel createButtonPanel() { 
      JTable table = this.table;
      FormContent<T> rowEditor = this.rowEditor;
      int editColumn = this.editColumn;
      JPanel buttonPanel = createUpDownPanel(table, rowEditor, editColumn);
      return buttonPanel;
   }

   /**
    * Builds only the Add and Remove buttons for any table, with no row editor and edit column 0,
    * so Add starts editing column 0 of the new row.
    */
   public static JPanel createPanel(JTable table, int column) {
      return createButtons(table, null, 0);
   }

   private static <T> JPanel createUpDownPanel(JTable table, FormContent<T> rowEditor, int editColumn) {
      JPanel buttonPanel = AddRemoveTableHelper.createButtons(table, rowEditor, editColumn);
      JButton upButton;
      (upButton = new JButton("Up")).setEnabled(false);
      JButton downButton;
      (downButton = new JButton("Down")).setEnabled(false);
      buttonPanel.add(upButton, "wmin button");
      buttonPanel.add(downButton, "wmin button");
      upButton.addActionListener(new MoveUpAction(table));
      downButton.addActionListener(new MoveDownAction(table));
      table.getSelectionModel().addListSelectionListener(new UpDownSelectionListener(table, upButton, downButton));
      table.addPropertyChangeListener("enabled", new UpDownEnabledListener(table, upButton, downButton));
      return buttonPanel;
   }

   static final class MoveUpAction extends AbstractAction
   {
      final JTable table;

      MoveUpAction(JTable table)
      {
         this.table = table;
      }

      @Override
      public final void actionPerformed(ActionEvent e)
      {
         int[] rows = this.table.getSelectedRows();
         // moveRows returns where each row ended up; the selection is rebuilt from those indices,
         // one interval per row, so the moved rows stay selected.
         int[] rows2 = ((RowTableModel)this.table.getModel()).moveRows(rows, -1);
         this.table.getSelectionModel().clearSelection();
         for (int r : rows2)
            this.table.getSelectionModel().addSelectionInterval(r, r);
      }
   }

   static final class MoveDownAction extends AbstractAction
   {
      final JTable table;

      MoveDownAction(JTable table)
      {
         this.table = table;
      }

      @Override
      public final void actionPerformed(ActionEvent e)
      {
         int[] rows = this.table.getSelectedRows();
         // Works like MoveUpAction with a step of +1.
         int[] rows2 = ((RowTableModel)this.table.getModel()).moveRows(rows, 1);
         this.table.getSelectionModel().clearSelection();
         for (int r : rows2)
            this.table.getSelectionModel().addSelectionInterval(r, r);
      }
   }
}
