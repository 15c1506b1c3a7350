package com.xk72.charles.tools.rewrite;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Puts the rule edited in the rule dialog back in its row, or adds it when it is new (row -1).
 */
final class RewriteRuleChangeListener implements ChangeListener {

    private final RewriteSetPanel panel;
    private final int row;
    private final RewriteRule rule;

    RewriteRuleChangeListener(RewriteSetPanel panel, int row, RewriteRule rule) {
        this.panel = panel;
        this.row = row;
        this.rule = rule;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (row < 0) panel.rulesTableModel.addRow(rule);
        else panel.rulesTableModel.setRowAt(row, rule);
    }
}
