/*
 * Renders Date cells as right-aligned formatted text and supplies a tooltip from the last date
 * rendered. The superclass applies its styling first and the text is then replaced; any value that
 * is not a Date shows as blank.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.lib.ValueFormatter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DateTimeTableCellRenderer extends DefaultTableCellRenderer.UIResource {
  private final ValueFormatter formatter = new ValueFormatter();
  /**
   * Set on each Date render and read by getToolTipText, which returns null until a Date has been
   * rendered.
   */
  private Date currentValue;
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    if (value instanceof Date) {
      setText(formatter.format((Date) value));
      setHorizontalAlignment(SwingConstants.RIGHT);
      currentValue = (Date) value;
    } else {
      setText(null);
    }

    return this;
  }
  public String getToolTipText(MouseEvent e) {
    if (currentValue != null) return formatter.formatTooltip(currentValue); else return null;
  }
}
