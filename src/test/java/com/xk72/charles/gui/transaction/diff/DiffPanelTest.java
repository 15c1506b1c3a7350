/*
 * Opens two XML responses in a session window and runs the diff action on them. It then checks the
 * diff panel's Response tab two ways: as a line-by-line text table, and as an XML tree with a
 * state for each node. Clearing the panel must then leave the first transaction with no diff
 * property.
 */
package com.xk72.charles.gui.transaction.diff;

import static com.xk72.charles.gui.transaction.ViewerTestSupport.findOne;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.onEdt;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.selectTab;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.transaction.actions.DiffAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * GuiFixture supplies the shared frame used below to open the session window.
 */
@ExtendWith(GuiFixture.class)
class DiffPanelTest {

    @Test
    void twoTransactionsComparedAsTextAndAsXmlTrees() throws Exception {
        onEdt(() -> {
            Transaction a = transaction("GET", "http://example.com/list", "", null, "Content-Type: text/xml", "<list><item>one</item><item>two</item></list>".getBytes());
            // Same URL and head as a, but the second item reads three and an extra empty element
            // follows, so the bodies differ in one text node and one added element.
            Transaction b = transaction("GET", "http://example.com/list", "", null, "Content-Type: text/xml", "<list><item>one</item><item>three</item><extra/></list>".getBytes());
            Session session = new Session();
            session.addTransaction(a);
            session.addTransaction(b);
            SessionFrame window = GuiFixture.frame.openSession(session, null);
            // Runs the action directly, with a null event, on the two transactions; afterwards the
            // window's current view panel is expected to be the diff panel.
            new DiffAction(new ModelNode[]{a, b}).actionPerformed(null);
            DiffPanel panel = (DiffPanel) window.getCurrentViewPanel();
            Component response = selectTab(panel.getComponent(), "Response");

            // Column 0 holds the first transaction's line and column 1 the second's; the status
            // line is row 0, and each body, written on one line, is the last row.
            JTable lines = findOne(selectTab(response, "Text"), JTable.class);
            List<String> rows = new ArrayList<String>();
            for (int row = 0; row < lines.getRowCount(); row++)
                rows.add(lines.getValueAt(row, 0) + " | " + lines.getValueAt(row, 1));
            assertEquals("<list><item>one</item><item>two</item></list> | <list><item>one</item><item>three</item><extra/></list>", rows.get(rows.size() - 1));
            assertEquals("HTTP/1.1 200 OK | HTTP/1.1 200 OK", rows.get(0));

            DiffJTreeTable tree = findOne(selectTab(response, "XML"), DiffJTreeTable.class);
            DiffTreeTableModel model = (DiffTreeTableModel) tree.getTreeTableModel();
            List<String> states = new ArrayList<String>();
            // Pairs each visible row's name with the state the model reports for that row's node.
            for (int row = 0; row < tree.getRowCount(); row++)
                states.add(tree.getValueAt(row, 0) + ":" + model.getState(tree.nodeForRow(row)));
            // the second item differs; the extra element is only in the compared one
            assertEquals(List.of("list:0", "item:0", "item:1", ":3"), states);

            // After clearing, a is expected to carry no "Transaction.Diff" property.
            panel.clear();
            assertNull(a.getProperty("Transaction.Diff"));
        });
    }
}
