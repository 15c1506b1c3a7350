/*
 * Works out the preferred and minimum sizes of a left-aligned FlowLayout with no gaps by
 * simulating row wrapping at the container's current inner width, so the height grows with the
 * number of rows. Both sizes go through layoutSize, which differs only in whether it measures each
 * child's preferred or minimum size.
 */
package com.xk72.charles.gui.session;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A left-aligned flow layout whose preferred size has as many rows as the container's width
 * needs, so that wrapped components stay visible.
 */
final class WrapLayout extends FlowLayout {

    WrapLayout() {
        super(FlowLayout.LEFT, 0, 0);
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            // Until the container has a width, the limit is Integer.MAX_VALUE, so every component
            // fits on one row.
            int width = target.getWidth() > 0 ? target.getWidth() - insets.left - insets.right : Integer.MAX_VALUE;
            int rowWidth = 0;
            int rowHeight = 0;
            Dimension size = new Dimension(0, 0);
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                // A new row starts only when the current row already holds a component, so a
                // component wider than the limit sits alone on its own row. Example: limit 100 and
                // widths 60 then 50 give two rows, and a width of 60.
                if (rowWidth > 0 && rowWidth + d.width > width) {
                    size.width = Math.max(size.width, rowWidth);
                    size.height += rowHeight;
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            // Closes the last row, which the loop never closes, and adds the insets once for the
            // whole area.
            size.width = Math.max(size.width, rowWidth) + insets.left + insets.right;
            size.height += rowHeight + insets.top + insets.bottom;
            return size;
        }
    }
}
