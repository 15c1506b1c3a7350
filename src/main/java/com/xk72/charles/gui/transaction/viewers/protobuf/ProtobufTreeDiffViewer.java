/*
 * Shows two protobuf bodies as side-by-side tree tables whose rows are aligned and marked by a
 * diff model: the viewed transaction and the one stored under its Transaction.Diff property. Each
 * body is decoded with the shared decodeTransaction and wrapped in a ProtobufModel that honours
 * the hide-unvalued-fields setting. DiffTreeTableModel.createModels pairs the two models using a
 * DiffNodeComparator. The two tables scroll together, mirror tree selection and sit in one split
 * pane inside a panel that showView refills.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.charles.gui.lib.DecodeResult;
import com.xk72.charles.gui.lib.ScrollSync;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeSelectionSync;
import com.xk72.charles.gui.transaction.diff.DiffCharlesTreeCellRenderer;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.transaction.diff.DiffNodeComparator;
import com.xk72.charles.gui.transaction.diff.DiffTreeTableModel;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public final class ProtobufTreeDiffViewer extends ProtobufTreeViewer {
    private final JPanel panel;
    private final JSplitPane splitPane;

    public ProtobufTreeDiffViewer() {
        panel = new JPanel(new BorderLayout());
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // A resize weight of 0.5 gives each side half of any extra width.
        splitPane.setResizeWeight(0.5);
    }

    @Override
    public final boolean accepts(Transaction transaction, int location) {
        Transaction diffTx = (Transaction)transaction.getProperty("Transaction.Diff");
        // The viewer is offered only when there is a Diff partner and both transactions pass the
        // tree viewer's MIME type check.
        return diffTx != null && super.accepts(diffTx, location) && super.accepts(transaction, location);
    }

    @Override
    public final TableColumns createView(final Transaction transaction, int location) {
        try {
            ProtobufConfiguration configuration = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
            Transaction leftTx = (Transaction)transaction.getProperty("Transaction.Diff");
            DecodeResult leftDecodeResult = decodeTransaction(transaction, location);
            DecodeResult rightDecodeResult = decodeTransaction(leftTx, location);
            if (leftDecodeResult == null || rightDecodeResult == null) {
                return null;
            }
            // createModels returns one model per side: index 0 is used by the left table and index
            // 1 by the right.
            DiffTreeTableModel[] diffModel = DiffTreeTableModel.createModels(
                    new ProtobufModel(leftDecodeResult, configuration.isHideUnvaluedFields()),
                    new ProtobufModel(rightDecodeResult, configuration.isHideUnvaluedFields()),
                    new DiffNodeComparator()
            );
            // On each layout pass, columns 0 and 1 are packed with a margin of 5 and column 2 is
            // filled with the remaining width, before the normal layout runs.
            final DiffJTreeTable leftTable = new DiffJTreeTable(diffModel[0]) {
                @Override
                public void doLayout() {
                    TableColumns.packColumn(this, 0, 5);
                    TableColumns.packColumn(this, 1, 5);
                    TableColumns.fillColumn(this, 2);
                    super.doLayout();
                }
            };
            final DiffJTreeTable rightTable = new DiffJTreeTable(diffModel[1]) {
                @Override
                public void doLayout() {
                    TableColumns.packColumn(this, 0, 5);
                    TableColumns.packColumn(this, 1, 5);
                    TableColumns.fillColumn(this, 2);
                    super.doLayout();
                }
            };
            // configureTable installs the plain tree renderer, so the diff renderer must be set
            // after it to take effect. Each table's popup menu is built for the transaction that
            // table shows.
            configureTable(leftTable, transaction);
            leftTable.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
            leftTable.prepareStyle();
            configureTable(rightTable, leftTx);
            rightTable.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
            rightTable.prepareStyle();

            JScrollPane leftTableScrollPane = new JScrollPane(leftTable);
            JScrollPane rightTableScrollPane = new JScrollPane(rightTable);
            // Linking the scroll panes keeps aligned rows level on both sides while scrolling.
            ScrollSync.link(leftTableScrollPane, rightTableScrollPane);
            TreeSelectionSync.link(leftTable.getTree(), rightTable.getTree(), false);
            // The same split pane is reused for every view, and setting its components replaces
            // those from the previous view.
            splitPane.setLeftComponent(leftTableScrollPane);
            splitPane.setRightComponent(rightTableScrollPane);
            return new TableColumns(splitPane);
        } catch(Exception failure) {
            return createErrorView(transaction, failure);
        }
    }

    @Override
    public final JComponent getComponent() {
        return panel;
    }

    @Override
    protected final void showView(Transaction transaction, TableColumns columns) {
        panel.removeAll();

        if (columns != null) {
            panel.add(columns.getComponent(), BorderLayout.CENTER);
        }
    }

    @Override
    public final void clear() {
        super.clear();
        // Only the panel is emptied here; the split pane keeps its last tables until the next
        // createView.
        panel.removeAll();
    }
}
