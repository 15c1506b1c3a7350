package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.FormContent;
import com.xk72.charles.gui.lib.RowTableModel;

/**
 * Edits a rule of the set in the rule dialog; a new rule is added once the dialog is accepted.
 */
final class RewriteRuleEditAction implements FormContent<RewriteRule> {

    private final RewriteSetPanel panel;

    RewriteRuleEditAction(RewriteSetPanel panel) {
        this.panel = panel;
    }

    @Override
    public void editRow(int row, RowTableModel<RewriteRule> model) {
        panel.editRule(model.getRowAt(row), row);
    }

    @Override
    public void newRow(RewriteRule rule, RowTableModel<RewriteRule> model) {
        panel.editRule(rule, -1);
    }
}
