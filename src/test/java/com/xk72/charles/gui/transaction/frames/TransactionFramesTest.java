package com.xk72.charles.gui.transaction.frames;

import static com.xk72.charles.gui.transaction.ViewerTestSupport.find;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.findOne;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.onEdt;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.selectTab;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.tabTitles;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class TransactionFramesTest {

    private final List<ModelNode> selected = new ArrayList<ModelNode>();
    private final Navigable session = new Navigable() {
        public boolean select(ModelNode node) {
            selected.add(node);
            return true;
        }

        public void select(ModelNodeHit hit) {
        }
    };

    /**
     * The rows of a name and value tree, "name=value", every group open.
     */
    private static List<String> rows(Component tab) {
        JTreeTable table = findOne(tab, JTreeTable.class);
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++)
            rows.add(table.getValueAt(row, 0) + "=" + table.getValueAt(row, 1));
        return rows;
    }

    @Test
    void transactionOverviewSummaryChartAndNotes() throws Exception {
        onEdt(() -> {
            Transaction t = transaction("GET", "http://example.com/a/one", "", null, "Content-Type: text/plain", "body".getBytes(StandardCharsets.UTF_8));
            TransactionViewFrame frame = new TransactionViewFrame(session);
            frame.update(t);
            assertEquals(List.of("Overview", "Request", "Response", "Summary", "Chart", "Notes"), tabTitles(frame.getComponent()).subList(0, 6));
            List<String> overview = rows(frame.getComponent());
            assertTrue(overview.contains("URL=http://example.com/a/one"), overview.toString());
            assertTrue(overview.contains("Content-Type=text/plain") && overview.contains("Duration=250 ms"), overview.toString());

            JTable summary = findOne(selectTab(frame.getComponent(), "Summary"), JTable.class);
            assertEquals(2, summary.getRowCount());
            assertEquals("Total", summary.getValueAt(1, 0));

            assertTrue(selectTab(frame.getComponent(), "Chart").isVisible());

            findOne(selectTab(frame.getComponent(), "Notes"), JTextArea.class).setText("checked by hand");
            assertEquals("checked by hand", t.getNotes());
        });
    }

    @Test
    void hostAndPathOverviewAndSummary() throws Exception {
        onEdt(() -> {
            Session s = new Session();
            Transaction one = transaction("GET", "http://example.com/a/one", "", null, "", null);
            Transaction two = transaction("POST", "http://example.com/a/two", "", "x".getBytes(StandardCharsets.UTF_8), "", null);
            s.addTransaction(one);
            s.addTransaction(two);
            Host host = (Host) s.getChildren().get(0);
            PathViewFrame frame = new PathViewFrame(session);
            frame.update(host);
            List<String> overview = rows(frame.getComponent());
            assertTrue(overview.contains("Host=http://example.com") && overview.contains("Requests=2") && overview.contains("Completed=2"), overview.toString());

            frame.update(host.getChildren().get(0));
            assertTrue(rows(frame.getComponent()).contains("Path=http://example.com/a/"), rows(frame.getComponent()).toString());

            JTable summary = findOne(selectTab(frame.getComponent(), "Summary"), JTable.class);
            assertEquals(3, summary.getRowCount());
            summary.dispatchEvent(new MouseEvent(summary, MouseEvent.MOUSE_CLICKED, 0, 0, 5, summary.getCellRect(1, 0, true).y + 2, 2, false, MouseEvent.BUTTON1));
            assertEquals(List.of(two), selected);

            ListViewFrame list = new ListViewFrame(session);
            list.update(new ModelNode[]{one, two});
            assertTrue(rows(list.getComponent()).contains("Requests=2"));
        });
    }

    @Test
    void editRequestWithRevertAndCancel() throws Exception {
        onEdt(() -> {
            Session s = new Session();
            Transaction source = transaction("POST", "http://example.com/form", "Content-Type: text/plain", "first".getBytes(StandardCharsets.UTF_8), "", null);
            s.addTransaction(source);
            EditableTransaction editable = new EditableTransaction(source);
            source.getParent().addChild(editable);
            EditableTransactionFrame frame = new EditableTransactionFrame(session);
            frame.update(editable);
            assertEquals("URL", tabTitles(frame.getComponent()).get(0));

            for (JTextField field : find(frame.getComponent(), JTextField.class)) {
                if (field.getText().contains("example.com"))
                    field.setText("http://example.org:8080/other");
            }
            JEditorPane body = findOne(selectTab(frame.getComponent(), "Text"), JEditorPane.class);
            body.setText("second");
            assertTrue(frame.canClose());
            Transaction edited = editable.getTransaction();
            assertEquals("example.org", edited.getHost());
            assertEquals("/other", edited.getPath());
            assertEquals("second", edited.getDecodedRequestBodyAsString());
            assertEquals("POST /other HTTP/1.1", ((com.xk72.proxy.http.HttpFields) edited.getRequestHeader()).getFirstLine());
            assertEquals("first", source.getDecodedRequestBodyAsString());

            button(frame, "Revert").doClick();
            assertEquals("/form", editable.getTransaction().getPath());
            assertEquals("first", editable.getTransaction().getDecodedRequestBodyAsString());

            button(frame, "Cancel").doClick();
            assertTrue(editable.getParent() == null && !source.getParent().getChildren().contains(editable));
            assertSame(source, selected.get(0));
        });
    }

    private static JButton button(EditableTransactionFrame frame, String text) {
        for (JButton b : find(frame.getComponent(), JButton.class)) {
            if (text.equals(b.getText()))
                return b;
        }
        throw new AssertionError(text);
    }
}
