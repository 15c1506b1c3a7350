/*
 * Quaqua button border for toolbar toggle buttons. It reserves fixed insets and paints a rounded
 * highlight only while the button is selected; an unselected button gets no border painting from
 * it.
 */
package com.xk72.charles.macosx.gui;

import ch.randelshofer.quaqua.QuaquaButtonBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.border.Border;

public final class ToolBarButtonBorder extends QuaquaButtonBorder implements Border {

    private static final int ARC_WIDTH = 6;
    private static final int ARC_HEIGHT = 6;

    public ToolBarButtonBorder() {
        super("toolBar");
    }

    @Override
    public final Insets getBorderInsets(Component c) {
        // Fixed insets of 5 pixels top and bottom and 7 left and right, whatever the component.
        return new Insets(5, 7, 5, 7);
    }

    @Override
    public final boolean isBorderOpaque() {
        // Not opaque because the selected fill is semi-transparent and nothing is drawn when
        // unselected, so whatever lies behind must show through.
        return false;
    }

    @Override
    public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // The cast requires an AbstractButton; MyQuaquaToolBarUI installs this border only on
        // JToggleButton instances.
        AbstractButton b = (AbstractButton) c;
        if (b.isSelected()) {
            Graphics2D g2d = (Graphics2D) g;
            // The antialiasing hint and colour are saved here and restored at the end, so later
            // painting with the same Graphics keeps its earlier settings.
            Object oldRenderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Color oldColour = g2d.getColor();
            // White at alpha 51 of 255, about 20 percent opacity. Fill and outline are both inset
            // by 1 and shrunk by 3, so a 30 by 20 button gets a 27 by 17 rounded rectangle at
            // (x+1, y+1).
            g2d.setColor(new Color(255, 255, 255, 51));
            g2d.fillRoundRect(x + 1, y + 1, width - 3, height - 3, ARC_WIDTH, ARC_HEIGHT);
            g2d.setColor(new Color(204, 204, 204));
            g2d.drawRoundRect(x + 1, y + 1, width - 3, height - 3, ARC_WIDTH, ARC_HEIGHT);
            g2d.setColor(oldColour);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
        }
    }

    public final boolean hasPressedCue(JComponent c) {
        return false;
    }

}
