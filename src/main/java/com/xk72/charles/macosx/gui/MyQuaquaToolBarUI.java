/*
 * Quaqua toolbar UI that gives toggle buttons a custom border in non-rollover mode; Swing reaches
 * it through the static createUI factory that MacOSXGUIImpl registers in UIManager.
 */
package com.xk72.charles.macosx.gui;

import ch.randelshofer.quaqua.QuaquaToolBarUI;
import ch.randelshofer.quaqua.border.BackgroundBorderUIResource;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.plaf.ComponentUI;

public class MyQuaquaToolBarUI extends QuaquaToolBarUI {

    public static ComponentUI createUI(JComponent c) {
        return new MyQuaquaToolBarUI();
    }

    @Override
    protected void setBorderToNonRollover(Component c) {
        super.setBorderToNonRollover(c);
        // Applied after the superclass border, so toggle buttons end up with ToolBarButtonBorder
        // wrapped as a UI resource while other components keep Quaqua's border.
        if (c instanceof JToggleButton)
            ((JToggleButton) c).setBorder(new BackgroundBorderUIResource(new ToolBarButtonBorder()));
    }

}
