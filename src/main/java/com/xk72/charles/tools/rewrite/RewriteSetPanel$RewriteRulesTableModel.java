/*
 * Table model for the rules list of a rewrite set editor. Each row is a RewriteRule, shown as an
 * active checkbox, a rule-type description and a match-and-new description. Only the checkbox
 * column is editable, and edits to it are written straight to the rule.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.List;

class RewriteSetPanel$RewriteRulesTableModel extends AbstractRowsTableModel<RewriteRule> {
    final RewriteSetPanel panel;

    public RewriteSetPanel$RewriteRulesTableModel(RewriteSetPanel panel, List list) {
        super(list);
        this.panel = panel;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    public RewriteRule getRuleAt(int i) {
        return rows.get(i);
    }

    @Override
    public Object getValueAt(int i, int i1) {
        final RewriteRule rule = rows.get(i);
        switch (i1) {
            case 0:
                // Column indexes other than 0, 1 and 2 fall through to null.
                return rule.isActive() ? Boolean.TRUE : Boolean.FALSE;
            case 1:
                return rule.getRuleTypeDescription();
            case 2:
                return rule.getMatchAndNewDescription();
        }
        return null;
    }

    @Override
    public void setValueAt(Object o, int i, int i1) {
        final RewriteRule rule = rows.get(i);
        switch (i1) {
            case 0:
                // Only column 0 is handled, matching isCellEditable; the value is cast to Boolean.
                rule.setActive((Boolean) o);
                return;
        }
    }

    @Override
    public Class<?> getColumnClass(int i) {
        switch (i) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
        }
        return null;
    }

    @Override
    public RewriteRule newRow() {
        final RewriteRule rule = new RewriteRule();
        // Rows added from the table start active, with request matching switched on.
        rule.setActive(true);
        rule.setMatchRequest(true);
        return rule;
    }

    @Override
    public boolean isCellEditable(int i, int i1) {
        return (i1 == 0);
    }

}
