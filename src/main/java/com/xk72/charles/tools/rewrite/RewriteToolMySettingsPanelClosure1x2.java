package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.settings.SettingsException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Export action: writes the selected sets to an XML file.
 */
class RewriteToolMySettingsPanelClosure1x2 extends AbstractAction {
    final RewriteSetsTableHelper outer;

    RewriteToolMySettingsPanelClosure1x2(RewriteSetsTableHelper outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            // The open set editor is saved first so its unsaved edits end up in the exported sets;
            // a failure is logged and export continues.
            outer.settingsPanel.saveRightPanel();
        } catch (SettingsException ex) {
            RewriteTool.log.log(Level.WARNING, ex.toString(), ex);
        }

        final int[] selectedRows = outer.getTable().getSelectedRows();
        // With no rows selected nothing happens and no dialog is shown.
        if (selectedRows.length > 0) {
            final JFileChooser chooser = RewriteTool.access$100(outer.settingsPanel.tool);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            final int option = chooser.showSaveDialog(outer.settingsPanel);
            if (option != JFileChooser.APPROVE_OPTION) return;

            final RewriteSet[] sets = new RewriteSet[selectedRows.length];
            for (int i = 0; i < selectedRows.length; i++) {
                sets[i] = (RewriteSet) outer.getTableModel().getRowAt(selectedRows[i]);
            }

            File file = chooser.getSelectedFile();
            // Adds .xml when missing, e.g. "rules" becomes "rules.xml" in the same folder.
            if (!file.getName().endsWith(".xml")) {
                file = new File(file.getParentFile(), file.getName() + ".xml");
            }
            // A false result is not reported to the user; the failure is only logged.
            RewriteTool.access$600(outer.settingsPanel.tool, sets, file);
        }
    }
}
