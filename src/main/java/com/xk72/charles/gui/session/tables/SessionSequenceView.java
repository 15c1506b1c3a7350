/*
 * Turns a session's node list into a flat table by overriding the abstract session model's hooks:
 * node creation, insertion, removal and display changes each become the matching single-row event
 * on a SessionSequenceTableModel built over the inherited nodes list. It also acts as the
 * TableSource for navigation, mapping a row object back to its index.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.navigator.TableSource;
import com.xk72.charles.gui.session.model.AbstractSessionModel;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public final class SessionSequenceView extends AbstractSessionModel implements TableSource {
    private SessionSequenceTableModel model;

    public SessionSequenceView(Session session, Navigable navigable) {
        super(session, navigable);
    }

    protected final void createModel() {
        model = new SessionSequenceTableModel(nodes);
    }

    /**
     * The node is not stored here; the table model reads it from the shared nodes list at that
     * index. The view itself is returned as the per-node data.
     */
    protected final Object insertNode(ModelNode node, int index) {
        model.fireTableRowsInserted(index, index);
        return this;
    }
    protected final void removeNode(int removedFrom, Object removed) {
        model.fireTableRowsDeleted(removedFrom, removedFrom);
    }

    public final TableModel getTableModel() {
        return model;
    }

    @Override
    public final RowSorter<? extends TableModel> getRowSorter() {
        // A new sorter is built on every call. The icon and info columns are found by ordinal,
        // matching the model's column order, and are made unsortable.
        TableRowSorter<SessionSequenceTableModel> sorter = new TableRowSorter<SessionSequenceTableModel>(model);
        sorter.setSortable(TransactionField.ICON.ordinal(), false);
        sorter.setSortable(TransactionField.INFO.ordinal(), false);
        return sorter;
    }

    private int rowIndexOf(ModelNode node) {
        return this.indexOf(node);
    }
    protected final void representationChanged(ModelNode node, Object data) {
        int index = rowIndexOf(node);

        model.fireTableRowsUpdated(index, index);
    }
    public final int rowOf(Object tableRowData) {
        return rowIndexOf((ModelNode) tableRowData);
    }
}
