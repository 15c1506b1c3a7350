/*
 * On a double-click over a row, opens the helper's row editor with that view row. Clicks below the
 * last row hit no row and are ignored.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickEditListener extends MouseAdapter {
   private AddRemoveTableHelper helper;

   DoubleClickEditListener(AddRemoveTableHelper helper) {
      this.helper = helper;
   }

   public final void mouseClicked(MouseEvent e) {
      if (e.getClickCount() > 1) {
         int editRow;
         if ((editRow = helper.table.rowAtPoint(e.getPoint())) != -1) 
            helper.rowEditor.editRow(editRow, helper.model);
      }
   }
}
