/*
 * Pressing the header over the column whose model index is 0 calls the model's toggleAllEnabled.
 * Converting the index keeps this tied to that column after reordering, and the cast holds because
 * the helper registers this listener only for HeaderClickable models.
 */
package com.xk72.charles.gui.lib;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HeaderClickListener extends MouseAdapter {
   private AddRemoveTableHelper helper;
   private RowTableModel model;

   HeaderClickListener(AddRemoveTableHelper helper, RowTableModel model) {
      this.helper = helper;
      this.model = model;
   }

   public final void mousePressed(MouseEvent e) {
      Point point = new Point(e.getX(), e.getY());
      int column;
      if ((column = helper.table.columnAtPoint(point)) != -1)
         if (helper.table.convertColumnIndexToModel(column) == 0)
            ((HeaderClickable)model).toggleAllEnabled();
   }
}
