package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The table of rewrite sets, with Import and Export (of the selected sets) beside Add and Remove.
 */
class RewriteSetsTableHelper extends AddRemoveTableHelper<RewriteSet> {

    final RewriteTool$MySettingsPanel settingsPanel;
    private final RewriteTool$MySettingsPanel$RewriteSetsTableModel tableModel;

    RewriteSetsTableHelper(RewriteTool$MySettingsPanel settingsPanel, RewriteTool$MySettingsPanel$RewriteSetsTableModel tableModel, RewriteTool tool) {
        super(tableModel);
        this.settingsPanel = settingsPanel;
        this.tableModel = tableModel;
    }

    RewriteTool$MySettingsPanel$RewriteSetsTableModel getTableModel() {
        return tableModel;
    }

    @Override
    protected JPanel createButtonPanel() {
        JPanel panel = super.createButtonPanel();
        JButton importButton = new JButton(new RewriteToolMySettingsPanelClosure1x1(this));
        importButton.setText("Import\u2026");
        JButton exportButton = new JButton(new RewriteToolMySettingsPanelClosure1x2(this));
        exportButton.setText("Export\u2026");
        panel.add(importButton, "newline,split,wmin button");
        panel.add(exportButton, "wmin button");
        return panel;
    }
}
