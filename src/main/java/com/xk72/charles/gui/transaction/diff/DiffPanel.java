/*
 * Compares two transactions in Request and Response tabs. setNodes gathers the transactions under
 * the given nodes and passes the first two as a pair to update; accepts admits only Transaction
 * arrays, which display casts to that pair. display stores the second transaction as the
 * DIFF_PROPERTY of the first, then both panels show the first, and each diff viewer reads its
 * counterpart back from the property. forget removes the property before a new pair is shown and
 * on clear.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.transaction.DefaultTransactionPanel;
import com.xk72.charles.gui.transaction.TransactionPanel;
import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.amf.DiffAMFBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.BaseViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTextDiffViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTreeDiffViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XMLTextDiffViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XMLTreeDiffViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Compares two transactions: their requests and their responses, as text and, for XML,
 * Protocol Buffers and AMF bodies, as trees. The first is shown against the second (its
 * "Transaction.Diff" property while the comparison is shown).
 */
public class DiffPanel extends AbstractViewFrame {

    /**
     * TextDiffViewer accepts a transaction only while this property is set on it.
     */
    static final String DIFF_PROPERTY = "Transaction.Diff";

    private final JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Each panel gets its own viewer instances, because viewers() builds new ones on every call.
     */
    private final TransactionPanel request = new DefaultTransactionPanel(viewers(), Collections.<TransactionViewer>emptyList(), null, false);
    private final TransactionPanel response = new DefaultTransactionPanel(viewers(), Collections.<TransactionViewer>emptyList(), null, false);
    private Transaction shown;

    public DiffPanel(Navigable session) {
        super(session);
        tabbedPane.addTab("Request", request.getComponent());
        tabbedPane.addTab("Response", response.getComponent());
    }

    private static List<TransactionViewer> viewers() {
        List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        viewers.add(new TextDiffViewer());
        viewers.add(new XMLTreeDiffViewer());
        viewers.add(new XMLTextDiffViewer());
        viewers.add(new ProtobufTreeDiffViewer());
        viewers.add(new ProtobufTextDiffViewer());
        viewers.add(new DiffAMFBodyViewer());
        return viewers;
    }

    /**
     * The first two transactions under the nodes.
     */
    public void setNodes(ModelNode[] nodes) {
        TransactionCollector collector = new TransactionCollector();
        collector.addNodes(nodes);
        List<Transaction> transactions = collector.getTransactions();
        // With fewer than two transactions nothing changes and the previous comparison stays
        // shown. Any transactions after the second are ignored.
        if (transactions.size() >= 2)
            update(new Transaction[]{transactions.get(0), transactions.get(1)});
    }

    @Override
    public Component getComponent() {
        return tabbedPane;
    }

    @Override
    public boolean accepts(Object value) {
        return value instanceof Transaction[];
    }

    @Override
    protected void display(Object value) {
        Transaction[] pair = (Transaction[]) value;
        // Without this step the previously shown transaction would keep a property pointing at its
        // old partner.
        forget();
        shown = pair[0];
        // The property has to be set before the panels display, because the viewers test and read
        // it while displaying.
        shown.putProperty(DIFF_PROPERTY, pair[1]);
        request.display(shown, TransactionViewer.REQUEST);
        response.display(shown, TransactionViewer.RESPONSE);
    }

    @Override
    public void clear() {
        super.clear();
        request.clear();
        response.clear();
        forget();
    }

    private void forget() {
        // This check handles the case where nothing is shown, so calling forget repeatedly is
        // harmless.
        if (shown != null)
            shown.removeProperty(DIFF_PROPERTY);
        shown = null;
    }

    @Override
    protected void addMenuItems(SwitchingMenu menu) {
    }

    /**
     * The headers and body of a side as text, line against line.
     */
    private static final class TextDiffViewer extends BaseViewer {
        /**
         * One differ is kept per viewer and refilled on each show, so the same component is
         * returned every time.
         */
        private final LineDiffer differ = new LineDiffer();

        @Override
        public String getTitle() {
            return "Text";
        }

        @Override
        public boolean acceptsTransaction(Transaction transaction, int side) {
            // side is not used: request and response are both accepted whenever a comparison
            // partner is attached.
            return transaction.getProperty(DIFF_PROPERTY) != null;
        }

        @Override
        public TableColumns showTransaction(Transaction transaction, int side) {
            // The shown transaction goes on the left and its partner from the property on the
            // right. The incava Diff works out the differing line ranges, and LineDiffer lays them
            // out.
            String[] left = text(transaction, side);
            String[] right = text((Transaction) transaction.getProperty(DIFF_PROPERTY), side);
            differ.showDiff(left, right, new org.incava.util.diff.Diff<String>(left, right).diff());
            return new TableColumns(differ.getComponent());
        }

        private static String[] text(Transaction transaction, int side) {
            StringBuilder text = new StringBuilder();
            // Carriage returns are stripped from the headers so that the split on "\n" gives clean
            // lines; the body is appended unchanged.
            if (getHeaders(transaction, side) != null)
                text.append(getHeaders(transaction, side).toString().replace("\r", ""));
            String body = getBodyString(transaction, side);
            if (body != null)
                text.append(body);
            // split drops trailing empty strings, while an empty text still gives one empty line.
            return text.toString().split("\n");
        }
    }
}
