/*
 * Tests the transaction frames of session windows: the panels for one transaction, for a host, for
 * a path and for several selected transactions, and the request editor opened by Edit. window()
 * builds a session, opens it in the fixture's main window and selects the given transactions.
 * rows() flattens the name/value tree table into "name=value" strings for the assertions to
 * search. The first two tests do all their Swing work on the event thread; the edit test goes
 * through the proxy to a loopback server and waits from the test thread.
 */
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
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.session.SessionFrame;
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
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(GuiFixture.class)
class TransactionFramesTest {

    /**
     * The session window of a session of these transactions, with them selected.
     */
    private static SessionFrame window(Transaction... transactions) {
        // Every transaction is added before the session is opened, so the frame starts with all of
        // them.
        Session session = new Session();
        for (Transaction t : transactions)
            session.addTransaction(t);
        SessionFrame window = GuiFixture.frame.openSession(session, null);
        window.select(transactions);
        return window;
    }

    /**
     * The rows of a name and value tree, "name=value", every group open.
     */
    private static List<String> rows(Component tab) {
        // Reads columns 0 and 1 of every row the tree table currently shows.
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
            TransactionViewFrame frame = (TransactionViewFrame) window(t).getCurrentViewPanel();
            // Only the first six tab titles are checked, in order.
            assertEquals(List.of("Overview", "Request", "Response", "Summary", "Chart", "Notes"), tabTitles(frame.getComponent()).subList(0, 6));
            List<String> overview = rows(frame.getComponent());
            assertTrue(overview.contains("URL=http://example.com/a/one"), overview.toString());
            assertTrue(overview.contains("Content-Type=text/plain") && overview.contains("Duration=250 ms"), overview.toString());

            JTable summary = findOne(selectTab(frame.getComponent(), "Summary"), JTable.class);
            // The summary for one transaction has two rows, and the second is labelled "Total".
            assertEquals(2, summary.getRowCount());
            assertEquals("Total", summary.getValueAt(1, 0));

            JComponent chart = (JComponent) ((JScrollPane) selectTab(frame.getComponent(), "Chart")).getViewport().getView();
            // The chart's tooltip at (5, 5) is the transaction's text followed by its duration.
            assertEquals(t + " (250 ms)", chart.getToolTipText(new MouseEvent(chart, 0, 0, 0, 5, 5, 0, false)));

            findOne(selectTab(frame.getComponent(), "Notes"), JTextArea.class).setText("checked by hand");
            // Text typed into the Notes area is written straight through to the transaction.
            assertEquals("checked by hand", t.getNotes());
        });
    }

    @Test
    void hostAndPathOverviewAndSummary() throws Exception {
        Transaction one = transaction("GET", "http://example.com/a/one", "", null, "", null);
        Transaction two = transaction("POST", "http://example.com/a/two", "", "x".getBytes(StandardCharsets.UTF_8), "", null);
        // one without a start time is counted too
        two.setStartTime(null);
        // A one-element array lets the event-thread lambda store the window for the wait that runs
        // after it.
        SessionFrame[] window = new SessionFrame[1];
        onEdt(() -> {
            // both selected show as a list
            window[0] = window(one, two);
            // With both transactions selected, the view is a combined list that counts two
            // requests.
            assertTrue(rows(window[0].getCurrentViewPanel().getComponent()).contains("Requests=2"));

            Host host = (Host) window[0].getSession().getChildren().get(0);
            window[0].select(new ModelNode[]{host});
            Component frame = window[0].getCurrentViewPanel().getComponent();
            List<String> overview = rows(frame);
            // Both transactions count as completed, including the one without a start time.
            assertTrue(overview.contains("Host=http://example.com") && overview.contains("Requests=2") && overview.contains("Completed=2"), overview.toString());

            window[0].select(new ModelNode[]{host.getChildren().get(0)});
            // frame was captured before the path was selected, so the same component is reused for
            // the path's overview.
            assertTrue(rows(frame).contains("Path=http://example.com/a/"), rows(frame).toString());

            JTable summary = findOne(selectTab(frame, "Summary"), JTable.class);
            assertEquals(3, summary.getRowCount());
            // A double click (click count 2) at row 1 of the path summary should select a
            // transaction. The check runs outside the event thread because the selection can
            // arrive later.
            summary.dispatchEvent(new MouseEvent(summary, MouseEvent.MOUSE_CLICKED, 0, 0, 5, summary.getCellRect(1, 0, true).y + 2, 2, false, MouseEvent.BUTTON1));
        });
        assertSame(two, GuiFixture.waitFor(() -> window[0].getSelectedModelNode() == two ? two : null));
    }

    /**
     * A recorded request edited from its popup's Edit in the session window, executed through the
     * proxy to a server on 127.0.0.1; then the edits reverted and the editing cancelled.
     */
    @Test
    void editExecuteRevertAndCancel() throws Exception {
        // Records each request the origin receives as "METHOD URI body"; a copy-on-write list is
        // used because the server's threads write it while the test reads.
        List<String> received = new CopyOnWriteArrayList<String>();
        HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        origin.start();
        CharlesFrame window = GuiFixture.frame;
        try {
            Session session = new Session();
            SessionFrame[] frame = new SessionFrame[1];
            GuiFixture.onEdt(() -> frame[0] = window.openSession(session, null));
            GuiFixture.ctx.getProxyManager().setRecordingSession(session);
            // Writing to the output stream makes this a POST of "first", sent through the proxy so
            // it is recorded.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + origin.getAddress().getPort() + "/form").openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", GuiFixture.ctx.getProxyManager().getHttpPort())));
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.getOutputStream().write("first".getBytes(StandardCharsets.UTF_8));
            assertEquals(200, connection.getResponseCode());
            // The session's first child is the host, and the recorded transaction is that host's
            // first child.
            Transaction source = GuiFixture.waitFor(() -> session.getChildren().isEmpty() ? null : (Transaction) session.getChildren().get(0).getChildren().get(0));
            GuiFixture.onEdt(() -> new EditAction(source).actionPerformed(null));
            JButton execute = GuiFixture.waitFor(() -> GuiFixture.find(window, JButton.class, b -> "Execute".equals(b.getText()) && b.isShowing()));
            // Edit adds the editable copy as the second child of the source's parent.
            EditableTransaction editable = (EditableTransaction) source.getParent().getChildren().get(1);

            GuiFixture.onEdt(() -> {
                // The URL field is pointed at /other and the body becomes "second"; the Hex tab
                // shows that body's bytes.
                GuiFixture.find(window, JTextField.class, f -> f.getText().endsWith("/form")).setText("127.0.0.1:" + origin.getAddress().getPort() + "/other");
                findOne(selectTab(window, "Text"), JEditorPane.class).setText("second");
                assertEquals("73 65 63 6f 6e 64", findOne(selectTab(window, "Hex"), JEditorPane.class).getText());
                execute.doClick();
            });
            GuiFixture.waitFor(() -> received.size() == 2);
            // The origin got both requests, while the recorded original still has its body
            // "first".
            assertEquals(List.of("POST /form first", "POST /other second"), received);
            assertEquals("first", source.getDecodedRequestBodyAsString());

            // the answer to the executed request is selected; the edited copy is selected again
            GuiFixture.waitFor(() -> frame[0].getSelectedModelNode() instanceof Transaction && frame[0].getSelectedModelNode() != source);
            GuiFixture.onEdt(() -> frame[0].select(editable));
            GuiFixture.waitFor(() -> execute.isShowing());
            // Revert restores the path to /form. Cancel then removes the copy from the tree and
            // selects the source again.
            GuiFixture.click(window, "Revert");
            GuiFixture.waitFor(() -> "/form".equals(editable.getTransaction().getPath()));
            GuiFixture.click(window, "Cancel");
            GuiFixture.waitFor(() -> editable.getParent() == null);
            assertSame(source, GuiFixture.waitFor(() -> frame[0].getSelectedModelNode()));
        } finally {
            origin.stop(0);
        }
    }
}
