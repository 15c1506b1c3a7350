/*
 * Editor panel for one rewrite set: a name field, a locations table built from the set's host
 * patterns, and a rules table with up/down controls. The name field gets a document listener that
 * holds the set. Rule rows use RewriteRuleEditAction, and editRule opens a non-modal dialog for a
 * single rule. save() writes the name and the edited locations back into the set.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.UpDownTableHelper;
import com.xk72.charles.gui.settings.SettingsDialog$SubSettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class RewriteSetPanel extends SettingsPanel {
    private final RewriteSet set;

    final JTextField nameField = new JTextField();
    private final LocationsTableHelper hostsTable;
    final RewriteSetPanel$RewriteRulesTableModel rulesTableModel;

    private static void showTestPanel() {
        new RewriteSetPanel(new RewriteSet()).test();
    }

    public RewriteSetPanel(RewriteSet set) {
        super("Rewrite Set");

        this.set = set;

        nameField.setText(set.getName());
        nameField.getDocument().addDocumentListener(new RewriteSetNameListener(this, set));

        rulesTableModel = new RewriteSetPanel$RewriteRulesTableModel(this, set.getRules());

        final UpDownTableHelper<RewriteRule> rulesTable = new UpDownTableHelper<RewriteRule>(rulesTableModel);
        rulesTable.setBorderTitle("Rules");
        // The rules table is shown without a header row or grid lines.
        rulesTable.getTable().setTableHeader(null);
        rulesTable.getTable().setShowGrid(false);
        rulesTable.getTable().setRowSelectionAllowed(true);
        // Keeps the checkbox and rule-type columns narrow, leaving the rest of the width to the
        // description column.
        rulesTable.getTable().getColumnModel().getColumn(0).setMaxWidth(30);
        rulesTable.getTable().getColumnModel().getColumn(1).setMaxWidth(60);
        rulesTable.setRowEditor(new RewriteRuleEditAction(this));

        this.setLayout(new MigLayout("wrap,fill,ins 0", "[][fill,grow]"));
        this.add(new JLabel("Name:"), "label");
        this.add(nameField);

        hostsTable = new LocationsTableHelper(set.getHosts().getLocationPatterns());
        hostsTable.setBorderTitle("Locations");
        hostsTable.addTo(this, "span,grow");

        rulesTable.addTo(this, "span,grow");
    }

    /**
     * The change listener receives the row index and the rule. Because the dialog is non-modal,
     * setVisible returns at once, and the settings window stays usable while the rule is being
     * edited.
     */
    void editRule(RewriteRule rule, int i) {
        final RewriteRulePanel panel = new RewriteRulePanel();
        panel.setRule(rule);
        final SettingsDialog$SubSettingsDialog dialog = new SettingsDialog$SubSettingsDialog(RewriteSetPanel.this, "Rewrite Rule", panel);
        dialog.addChangeListener(new RewriteRuleChangeListener(this, i, rule));
        dialog.setModal(false);
        dialog.setVisible(true);
    }

    @Override
    public boolean save() {
        // Called before the host rows are read, so that any open cell edit in the locations table
        // is ended first.
        TableColumns.stopEditing((Container) this.hostsTable.getTable());
        set.setName(nameField.getText());
        // Hosts are replaced with a new configuration built from the table rows; rules are not
        // written here, and the method always returns true.
        set.setHosts(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
        return true;
    }
}
