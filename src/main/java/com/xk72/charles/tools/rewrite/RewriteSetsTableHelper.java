/*
 * Extends the add/remove table of rewrite sets with two file actions. Import reads sets from a
 * file the user picks through RewriteTool.loadSets and appends them to the table model; Export
 * first saves the open set editor, then writes the selected sets through RewriteTool.saveSets to
 * an XML file. Both actions reach the table and settings panel through the helper they were
 * created with.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.settings.SettingsException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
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
        // The base panel holds Add and Remove; the two extra buttons are appended to it.
        JPanel panel = super.createButtonPanel();
        JButton importButton = new JButton(new ImportAction(this));
        importButton.setText("Import\u2026");
        JButton exportButton = new JButton(new ExportAction(this));
        exportButton.setText("Export\u2026");
        // "newline,split" starts a new row holding both buttons, and "wmin button" gives each at
        // least the standard button width.
        panel.add(importButton, "newline,split,wmin button");
        panel.add(exportButton, "wmin button");
        return panel;
    }

    static class ImportAction extends AbstractAction {
        final RewriteSetsTableHelper outer;

        ImportAction(RewriteSetsTableHelper outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            final JFileChooser chooser = RewriteTool.createFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            final int option = chooser.showOpenDialog(outer.settingsPanel);
            // Cancelling or closing the dialog imports nothing.
            if (option != JFileChooser.APPROVE_OPTION) return;

            final RewriteSet[] sets = RewriteTool.loadSets(chooser.getSelectedFile());
            // loading failed; the error has already been logged
            if (sets == null) return;
            // Each loaded set is appended after the existing sets, in file order.
            for (int i = 0, setsLength = sets.length; i < setsLength; i++) {
                final RewriteSet set = sets[i];
                outer.getTableModel().addRow(set);
            }
        }
    }

    static class ExportAction extends AbstractAction {
        final RewriteSetsTableHelper outer;

        ExportAction(RewriteSetsTableHelper outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            try {
                // Saves the open set editor first so edits not yet saved are in the set objects
                // before they are written; a failure is logged and the export goes on.
                outer.settingsPanel.saveRightPanel();
            } catch (SettingsException ex) {
                RewriteTool.log.log(Level.WARNING, ex.toString(), ex);
            }

            final int[] selectedRows = outer.getTable().getSelectedRows();
            // With nothing selected no dialog opens and nothing is written.
            if (selectedRows.length > 0) {
                final JFileChooser chooser = RewriteTool.createFileChooser();
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                final int option = chooser.showSaveDialog(outer.settingsPanel);
                if (option != JFileChooser.APPROVE_OPTION) return;

                final RewriteSet[] sets = new RewriteSet[selectedRows.length];
                for (int i = 0; i < selectedRows.length; i++) {
                    sets[i] = (RewriteSet) outer.getTableModel().getRowAt(selectedRows[i]);
                }

                File file = chooser.getSelectedFile();
                // A name without the ".xml" ending gets it, e.g. "rules" becomes "rules.xml" in
                // the same folder.
                if (!file.getName().endsWith(".xml")) {
                    file = new File(file.getParentFile(), file.getName() + ".xml");
                }
                RewriteTool.saveSets(sets, file);
            }
        }
    }
}
