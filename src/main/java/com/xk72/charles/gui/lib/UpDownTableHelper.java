package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Adds Up and Down buttons after Add and Remove in the same button panel.
 */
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
    * The column argument is ignored; it passes editColumn 0 and no row editor, so only Add and
    * Remove are created.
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
      upButton.addActionListener(new AddRemoveUpDownTableHelper$1(table));
      downButton.addActionListener(new AddRemoveUpDownTableHelper$2(table));
      table.getSelectionModel().addListSelectionListener(new UpDownSelectionListener(table, upButton, downButton));
      // This listener is registered after the Add/Remove one, so both react separately to the
      // table being enabled or disabled.
      table.addPropertyChangeListener("enabled", new UpDownEnabledListener(table, upButton, downButton));
      return buttonPanel;
   }
}
