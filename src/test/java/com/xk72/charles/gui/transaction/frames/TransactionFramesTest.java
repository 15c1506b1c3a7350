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

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /**
     * A recorded request edited from its popup's Edit in the session window, executed through the
     * proxy to a server on 127.0.0.1; then the edits reverted and the editing cancelled.
     */
    @Test
    void editExecuteRevertAndCancel() throws Exception {
        List<String> received = new CopyOnWriteArrayList<String>();
        HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        origin.start();
        CharlesFrame window = GuiFixture.open();
        try {
            Session session = new Session();
            SessionFrame[] frame = new SessionFrame[1];
            GuiFixture.onEdt(() -> frame[0] = window.openSession(session, null));
            GuiFixture.ctx.getProxyManager().setRecordingSession(session);
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + origin.getAddress().getPort() + "/form").openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", GuiFixture.ctx.getProxyManager().getHttpPort())));
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.getOutputStream().write("first".getBytes(StandardCharsets.UTF_8));
            assertEquals(200, connection.getResponseCode());
            Transaction source = GuiFixture.waitFor(() -> session.getChildren().isEmpty() ? null : (Transaction) session.getChildren().get(0).getChildren().get(0));
            GuiFixture.onEdt(() -> new EditAction(source).actionPerformed(null));
            JButton execute = GuiFixture.waitFor(() -> GuiFixture.find(window, JButton.class, b -> "Execute".equals(b.getText()) && b.isShowing()));
            EditableTransaction editable = (EditableTransaction) source.getParent().getChildren().get(1);

            GuiFixture.onEdt(() -> {
                GuiFixture.find(window, JTextField.class, f -> f.getText().endsWith("/form")).setText("127.0.0.1:" + origin.getAddress().getPort() + "/other");
                findOne(selectTab(window, "Text"), JEditorPane.class).setText("second");
                assertEquals("73 65 63 6f 6e 64", findOne(selectTab(window, "Hex"), JEditorPane.class).getText());
                execute.doClick();
            });
            GuiFixture.waitFor(() -> received.size() == 2);
            assertEquals(List.of("POST /form first", "POST /other second"), received);
            assertEquals("first", source.getDecodedRequestBodyAsString());

            // the answer to the executed request is selected; the edited copy is selected again
            GuiFixture.waitFor(() -> frame[0].getSelectedModelNode() instanceof Transaction && frame[0].getSelectedModelNode() != source);
            GuiFixture.onEdt(() -> frame[0].select(editable));
            GuiFixture.waitFor(() -> execute.isShowing());
            GuiFixture.click(window, "Revert");
            GuiFixture.waitFor(() -> "/form".equals(editable.getTransaction().getPath()));
            GuiFixture.click(window, "Cancel");
            GuiFixture.waitFor(() -> editable.getParent() == null);
            assertSame(source, GuiFixture.waitFor(() -> frame[0].getSelectedModelNode()));
        } finally {
            GuiFixture.close();
            origin.stop(0);
        }
    }
}
