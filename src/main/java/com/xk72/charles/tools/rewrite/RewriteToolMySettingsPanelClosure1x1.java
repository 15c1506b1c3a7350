package com.xk72.charles.tools.rewrite;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Import action: adds every set from a chosen XML file to the end of the sets table.
 */
class RewriteToolMySettingsPanelClosure1x1 extends AbstractAction {
    final RewriteSetsTableHelper outer;

    RewriteToolMySettingsPanelClosure1x1(RewriteSetsTableHelper outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        final JFileChooser chooser = RewriteTool.access$100(outer.settingsPanel.tool);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        final int option = chooser.showOpenDialog(outer.settingsPanel);
        // Cancel or error in the dialog leaves the table unchanged.
        if (option != JFileChooser.APPROVE_OPTION) return;

        final RewriteSet[] sets = RewriteTool.access$400(outer.settingsPanel.tool, chooser.getSelectedFile());
        // loading failed; the error has already been logged
        if (sets == null) return;
        for (int i = 0, setsLength = sets.length; i < setsLength; i++) {
            final RewriteSet set = sets[i];
            outer.getTableModel().addRow(set);
        }
    }
}
