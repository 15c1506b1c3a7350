package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFDecoder;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ScrollSync;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeSelectionSync;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.transaction.diff.DiffNodeComparator;
import com.xk72.charles.gui.transaction.diff.DiffTreeTableModel;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The AMF bodies of this transaction and its "Transaction.Diff" partner side by side, their
 * differences marked.
 */
public final class DiffAMFBodyViewer extends AbstractAMFViewer {

    @Override
    public String getViewerName() {
        return "AMF";
    }

    @Override
    public boolean accepts(Transaction transaction, int i) {
        // Both this transaction and its partner must pass the base AMF check for the same side;
        // without a partner the viewer does not apply.
        Transaction other = (Transaction) transaction.getProperty("Transaction.Diff");
        return other != null && super.accepts(other, i) && super.accepts(transaction, i);
    }

    @Override
    public TableColumns buildView(Transaction transaction, int i) {
        Transaction other = (Transaction) transaction.getProperty("Transaction.Diff");
        try {
            // Index 0 of the result is used for this transaction on the left and index 1 for the
            // partner on the right.
            DiffTreeTableModel[] models = DiffTreeTableModel.createModels(
                    new AMFTreeModel(new AMFDecoder().decodeMessage(getBody(transaction, i))),
                    new AMFTreeModel(new AMFDecoder().decodeMessage(getBody(other, i))),
                    new DiffNodeComparator());
            DiffJTreeTable left = new SideTreeTable(this, models[0]);
            DiffJTreeTable right = new SideTreeTable(this, models[1]);
            for (DiffJTreeTable table : new DiffJTreeTable[]{left, right}) {
                table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
                TableColumns.configure(table);
                table.prepareStyle();
            }
            JScrollPane leftPane = new JScrollPane(left);
            JScrollPane rightPane = new JScrollPane(right);
            // Linking the scroll panes keeps rows of the two sides level as either is scrolled.
            ScrollSync.link(leftPane, rightPane);
            TreeSelectionSync.link(left.getTree(), right.getTree(), false);
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPane, rightPane);
            // A weight of 0.5 gives each side half of any extra width.
            split.setResizeWeight(0.5);
            left.getTree().expandRow(0);
            return new TableColumns(split);
        } catch (IOException e) {
            // An IOException from decoding either body gives one error view, built for this
            // transaction.
            return createErrorView(transaction, e);
        }
    }

    /**
     * Diff tree table of either side, whose columns are resized on each layout.
     */
    static class SideTreeTable extends DiffJTreeTable {
        final DiffAMFBodyViewer owner;

        SideTreeTable(DiffAMFBodyViewer amfDiffBodyViewer, TreeTableModel model) {
            super(model);
            this.owner = amfDiffBodyViewer;
        }

        @Override
        public void doLayout() {
            // Widths are set before super.doLayout so the layout uses them: the first two columns
            // are packed and the third takes the rest.
            TableColumns.packColumn(this, 0, 5);
            TableColumns.packColumn(this, 1, 5);
            TableColumns.fillColumn(this, 2);
            super.doLayout();
        }
    }
}
