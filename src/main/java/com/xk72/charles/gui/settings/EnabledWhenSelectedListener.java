/*
 * Enables the given component only while the viewers panel is enabled and the checkbox is
 * selected. Both conditions are read again on every change event, so a disabled panel keeps the
 * component off even with the box ticked.
 */
package com.xk72.charles.gui.settings;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EnabledWhenSelectedListener implements ChangeListener  {
    private ViewersSettingsPanel viewersPanel;
    private Component component;
    private JCheckBox checkBox;

    EnabledWhenSelectedListener(ViewersSettingsPanel viewersPanel, Component component, JCheckBox checkBox) {
        this.viewersPanel = viewersPanel;
        this.component = component;
        this.checkBox = checkBox;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        component.setEnabled(viewersPanel.isEnabled() && checkBox.isSelected());
    }
}
