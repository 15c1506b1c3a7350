/*
 * Shows a line diff, as text, between two protobuf bodies: the transaction being viewed and the
 * one stored under its Transaction.Diff property. Both are decoded with the shared
 * decodeTransaction, printed with formatMessages, split into lines and compared with the incava
 * Diff routine. LineDiffer then renders the resulting edit script. The view lives in this class's
 * own panel, which showView refills and clear empties.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.lib.DecodeResult;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.diff.LineDiffer;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ProtobufTextDiffViewer extends ProtobufTextViewer {
    private final JPanel panel;
    private final LineDiffer differ = new LineDiffer();

    public ProtobufTextDiffViewer() {
        panel = new JPanel(new BorderLayout());
    }

    @Override
    public final boolean accepts(Transaction transaction, int location) {
        Transaction diffTx = (Transaction)transaction.getProperty("Transaction.Diff");
        // Both transactions must pass the text viewer's MIME type check, and without a Diff
        // partner this viewer is not offered.
        return diffTx != null && super.accepts(diffTx, location) && super.accepts(transaction, location);
    }

    @Override
    public final TableColumns createView(Transaction transaction, int location) {
        try {
            Transaction leftTx = (Transaction)transaction.getProperty("Transaction.Diff");
            // The viewed transaction goes into leftDecodeResult and supplies the left lines;
            // leftTx, the Diff partner, supplies the right lines.
            DecodeResult leftDecodeResult = decodeTransaction(transaction, location);
            DecodeResult rightDecodeResult = decodeTransaction(leftTx, location);
            if (leftDecodeResult == null || rightDecodeResult == null) {
                return null;
            }
            // Each printed line is one diff unit, and the separator line between messages is
            // compared like any other line.
            String[] left = formatMessages(leftDecodeResult.getMessages()).split("\n");
            String[] right = formatMessages(rightDecodeResult.getMessages()).split("\n");
            org.incava.util.diff.Diff routines = new org.incava.util.diff.Diff(left, right);
            List script = routines.diff();
            differ.showDiff(left, right, script);
            return new TableColumns(differ.getComponent());

        } catch(Exception failure) {
            // A decode failure on either side produces a single error view for the viewed
            // transaction.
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
        // The differ's own component is cleared as well as the panel, so no old diff remains
        // visible.
        differ.clear();
        panel.removeAll();
    }
}
