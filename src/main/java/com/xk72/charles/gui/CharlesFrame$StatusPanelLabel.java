/*
 * Status bar label that draws itself plain, in an etched box, or as a filled rounded lozenge, and
 * can be made prominent with white text on red. setEtched picks the lozenge style when
 * IntegrationFactory reports it is available and the etched style otherwise. The border is only
 * rebuilt in setText, so the style must be set before the text for the padding to match. paint
 * fills the background shape under the text before letting JLabel draw.
 */
package com.xk72.charles.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.FontUIResource;

import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.macosx.IntegrationFactory;

class CharlesFrame$StatusPanelLabel extends JLabel
{
    private static final Color prominentColor;
    private final boolean validateRoot;
    private boolean etched;
    private boolean lozenge;
    private boolean prominent;
    
    public CharlesFrame$StatusPanelLabel(final String s) {
        this(s, false);
    }
    
    /**
     * The overridden setText is used, and since both style flags are still false it gives the
     * plain 4-pixel right gap.
     */
    public CharlesFrame$StatusPanelLabel(final String text, final boolean validateRoot) {
        super(text);
        this.validateRoot = validateRoot;
        this.setOpaque(false);
        this.setText(text);
    }
    
    public void setEtched(final boolean b) {
        if (IntegrationFactory.isAvailable()) {
            this.lozenge = b;
        }
        else {
            this.etched = b;
        }
    }
    
    public void setProminent(final boolean prominent) {
        // Turning prominence off only resets the text to black; the non-opaque label draws no
        // background of its own, so the red background set earlier does not show.
        if ((this.prominent = prominent)) {
            this.setForeground(Color.WHITE);
            this.setBackground(CharlesFrame$StatusPanelLabel.prominentColor);
        }
        else {
            this.setForeground(Color.BLACK);
        }
    }
    
    @Override
    public void paint(final Graphics graphics) {
        if (this.lozenge) {
            final Graphics2D graphics2D = (Graphics2D)graphics.create();
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            final Graphics2D graphics2D2 = graphics2D;
            final CharlesFrame$StatusPanelLabel charlesFrame$StatusPanelLabel = this;
            graphics2D2.setColor(charlesFrame$StatusPanelLabel.prominent ? CharlesFrame$StatusPanelLabel.prominentColor : FontUtils.scale(UIManager.getColor("Panel.background"), 0.71f));
            // Width minus 4 leaves the right gap added by the outer border, and an arc equal to
            // the height makes both ends fully round.
            graphics2D.fillRoundRect(0, 0, this.getWidth() - 4, this.getHeight(), this.getHeight(), this.getHeight());
        }
        else if (this.etched && this.prominent) {
            final Graphics2D graphics2D3 = (Graphics2D)graphics.create();
            graphics2D3.setColor(CharlesFrame$StatusPanelLabel.prominentColor);
            // With the etched border, the insets are left 6 (etch 2 plus padding 4) and right 10
            // (gap 4, etch 2, padding 4). At a width of 100 this fills x from 2 with width 92,
            // inside the etched lines.
            final Insets borderInsets = this.getBorder().getBorderInsets(this);
            graphics2D3.fillRect(borderInsets.left - 4, borderInsets.top, this.getWidth() + 8 - (borderInsets.left + borderInsets.right), this.getHeight() - (borderInsets.top + borderInsets.bottom));
        }
        super.paint(graphics);
    }
    
    private Color statusColor() {
        if (this.prominent) {
            return CharlesFrame$StatusPanelLabel.prominentColor;
        }
        return FontUtils.scale(UIManager.getColor("Panel.background"), 0.71f);
    }
    
    @Override
    public void setText(final String s) {
        // An empty or null text drops the border, so a blank label adds no padding.
        if (s == null || s.length() == 0) {
            this.setBorder(null);
        }
        else if (this.etched) {
            // Outer 4-pixel right gap, then the etched line, then 4 pixels of padding on each side
            // of the text.
            this.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 0, 4), new CompoundBorder(new EtchedBorder(1), new EmptyBorder(0, 4, 0, 4))));
        }
        else if (this.lozenge) {
            this.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 0, 4), new EmptyBorder(2, 8, 2, 7)));
        }
        else {
            this.setBorder(new EmptyBorder(0, 0, 0, 4));
        }
        super.setText(s);
    }
    
    @Override
    public void setFont(final Font font) {
        if (font instanceof FontUIResource) {
            // Only fonts coming from the look and feel are replaced, with plain SansSerif at 83%
            // size, so 12 points becomes round(9.96) = 10. Fonts set explicitly are kept as given.
            super.setFont(new FontUIResource("SansSerif", 0, (int)Math.round(font.getSize2D() * 0.83)));
        }
        else {
            super.setFont(font);
        }
    }
    
    @Override
    public boolean isValidateRoot() {
        // When true, revalidation triggered by text changes stops at this label instead of laying
        // out its ancestors.
        if (this.validateRoot) {
            return true;
        }
        return super.isValidateRoot();
    }
    
    static {
        prominentColor = Color.red;
    }
}
