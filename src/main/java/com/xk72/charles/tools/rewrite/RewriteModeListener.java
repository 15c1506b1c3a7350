/*
 * Enables or disables the selected set's editor, and every component inside it, each time the tool
 * switch changes.
 */
package com.xk72.charles.tools.rewrite;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables the editor of the selected set only while the tool is switched on.
 */
final class RewriteModeListener implements ItemListener {

    private final RewriteTool$MySettingsPanel panel;

    RewriteModeListener(RewriteTool$MySettingsPanel panel, RewriteTool tool) {
        this.panel = panel;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // SELECTED means the tool was just switched on; any other change turns the editor off.
        setEnabled(panel.rightPanel, e.getStateChange() == ItemEvent.SELECTED);
    }

    /**
     * Swing's setEnabled on a container leaves its children as they were, so this walks the whole
     * component tree.
     */
    private static void setEnabled(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) setEnabled(child, enabled);
        }
    }
}
