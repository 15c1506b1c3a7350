/*
 * Holds the tool's two check boxes and keeps the debug box and the sets table usable only while
 * the tool switch is on; updateForm does this on each switch change, on setTableHelper and on
 * setToolEnabled.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The switches of the rewrite tool: on or off (the sets table follows it), and whether to log
 * what the rules do.
 */
class RewriteModePanel {

    private final JPanel panel = new JPanel(new MigLayout("wrap,ins 0", "[]"));
    private final JCheckBox toolEnabled = new JCheckBox("Enable Rewrite");
    private final JCheckBox debugging = new JCheckBox("Debug in Error Log");
    private AddRemoveTableHelper<?> tableHelper;

    RewriteModePanel(RewriteTool$MySettingsPanel settingsPanel) {
        panel.add(toolEnabled);
        panel.add(debugging);
        toolEnabled.addItemListener(e -> updateForm());
    }

    JComponent getComponent() {
        return panel;
    }

    /**
     * The table helper arrives after construction, so it is brought into step with the switch at
     * once.
     */
    void setTableHelper(AddRemoveTableHelper<?> tableHelper) {
        this.tableHelper = tableHelper;
        updateForm();
    }

    void addModeListener(ItemListener listener) {
        toolEnabled.addItemListener(listener);
    }

    boolean isToolEnabled() {
        return toolEnabled.isSelected();
    }

    /**
     * setSelected fires the item listener only when the state changes, so updateForm is also
     * called directly to cover an unchanged value.
     */
    void setToolEnabled(boolean enabled) {
        toolEnabled.setSelected(enabled);
        updateForm();
    }

    boolean isDebugging() {
        return debugging.isSelected();
    }

    void setDebugging(boolean b) {
        debugging.setSelected(b);
    }

    private void updateForm() {
        debugging.setEnabled(toolEnabled.isSelected());
        // Null until setTableHelper has been called.
        if (tableHelper != null) tableHelper.setEnabled(toolEnabled.isSelected());
    }
}
