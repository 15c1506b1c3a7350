/*
 * Main settings page of the rewrite tool. The left column holds the help text, the mode panel with
 * the enabled and debugging switches, and the sets table; the right column holds an editor panel.
 * showRightPanel saves the editor currently on the right before swapping in a new one, and preSave
 * and save also run that save first, so edits in an open set editor reach the set. save() then
 * writes the enabled flag, the debugging flag and the set list into the tool's configuration and
 * calls tool.update().
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.util.logging.Level;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class RewriteTool$MySettingsPanel extends SettingsPanel {
    RewriteModePanel pMode;
    JPanel rightPanel;
    RewriteTool$MySettingsPanel$RewriteSetsTableModel setsTableModel;

    final RewriteTool tool;

    public RewriteTool$MySettingsPanel(RewriteTool tool, String name) {
        super(name);

        this.tool = tool;

        setHelp(ctx.getBundle().getString("tools.Rewrite.help"));

        final RewriteConfiguration configuration = (RewriteConfiguration) tool.getToolConfiguration();
        pMode = new RewriteModePanel(this);
        pMode.setToolEnabled(configuration.isToolEnabled());
        pMode.setDebugging(configuration.isDebugging());

        setsTableModel = new RewriteTool$MySettingsPanel$RewriteSetsTableModel(this, configuration.getSets());
        final RewriteSetsTableHelper setsTable = new RewriteSetsTableHelper(this, setsTableModel, tool);
        setsTable.setRowHeight(234);
        setsTable.getTable().setTableHeader(null);
        setsTable.getTable().setRowSelectionAllowed(true);
        setsTable.getTable().setShowGrid(false);
        // Column 0 is kept narrow, and column 1 is the one the helper edits.
        setsTable.getTable().getColumnModel().getColumn(0).setMaxWidth(30);
        setsTable.setEditColumn(1);
        setsTable.setBorderTitle("Sets");

        pMode.setTableHelper(setsTable);

        final JPanel leftPanel = new JPanel(FormUtils.insetLayout(null, false, true));
        leftPanel.add(FormUtils.wrappedTextArea(ctx.getBundle().getString("tools.Rewrite.blurb")));
        leftPanel.add(pMode.getComponent());
        setsTable.addTo(leftPanel);

        // Starts as an empty panel; showRightPanel swaps it out.
        rightPanel = new JPanel(FormUtils.plainLayout());

        setLayout(new MigLayout("wrap,fill", "[200lp,fill,grow]u[400lp,fill,grow]", "[fill,grow]"));
        this.add(leftPanel);
        this.add(rightPanel);

        setsTable.getTable().getSelectionModel().addListSelectionListener(new RewriteSetSelectionListener(this, tool, setsTable));
        pMode.addModeListener(new RewriteModeListener(this, tool));
    }

    /**
     * Only a RewriteSetPanel is saved, running preSave and then save; any other right-hand panel
     * counts as saved.
     */
    final boolean saveRightPanel() throws SettingsException {
        if (rightPanel instanceof RewriteSetPanel) {
            ((RewriteSetPanel) rightPanel).preSave();
            return ((RewriteSetPanel) rightPanel).save();
        }
        return true;
    }

    /**
     * A SettingsException from saving the outgoing editor is only logged, and the swap goes ahead;
     * validate and repaint make the new panel appear.
     */
    void showRightPanel(JPanel panel) {
        try {
            saveRightPanel();
        } catch (SettingsException e) {
            RewriteTool.log.log(Level.WARNING, e.toString(), e);
        }
        this.remove(rightPanel);
        rightPanel = panel;
        this.add(rightPanel);
        this.validate();
        this.repaint();
    }

    @Override
    public boolean preSave() throws SettingsException {
        // A SettingsException from the open editor propagates to the caller; its boolean result is
        // ignored here.
        saveRightPanel();
        return super.preSave();
    }

    @Override
    public boolean save() {
        try {
            if (!saveRightPanel()) return false;
        } catch (SettingsException e) {
            // save() declares no checked exception, so a SettingsException from the editor is
            // rethrown as an unchecked IllegalStateException.
            throw new IllegalStateException("Save editor should not have thrown an exception", e);
        }

        final RewriteConfiguration configuration = (RewriteConfiguration) tool.getToolConfiguration();
        configuration.setToolEnabled(pMode.isToolEnabled());
        configuration.setDebugging(pMode.isDebugging());
        // The set list comes from the table model's rows, so additions, removals and reordering in
        // the table become the configured sets; tool.update() runs only after all three values are
        // written.
        configuration.setSets(setsTableModel.getRows());
        tool.update();
        return true;
    }
}
