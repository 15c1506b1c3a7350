/*
 * Drives a session frame of the main window with real Swing events and a live proxy. A loopback
 * HttpServer, started once for the class, answers every path. Requests reach it through the
 * proxy's HTTP port, so they are recorded into the session under test. Each test gets a fresh
 * session and its frame from the shared fixture window, and afterwards recording stops, the
 * session is marked clean and the frame is closed. Helpers build finished transactions directly,
 * read table cells and tree labels on the event thread, find tree rows by their rendered text, and
 * open popup menus with a synthetic right-click.
 */
package com.xk72.charles.gui.session;

import static com.xk72.charles.gui.GuiFixture.click;
import static com.xk72.charles.gui.GuiFixture.dialog;
import static com.xk72.charles.gui.GuiFixture.find;
import static com.xk72.charles.gui.GuiFixture.onEdt;
import static com.xk72.charles.gui.GuiFixture.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.AppContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.session.tables.TransactionField;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.ssl.SslProxyingLocations;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.net.Location;
import com.xk72.proxy.http.HttpFields;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * A session frame in the main window, driven as a user would: its views, filter, popup menus and
 * find, on a started proxy and a web server on 127.0.0.1.
 */
@ExtendWith(GuiFixture.class)
class SessionFrameTest {
    /**
     * Shared by every test in the class; its port is picked at bind time, so URLs are always built
     * from server.getAddress().getPort().
     */
    private static HttpServer server;
    private CharlesFrame window;
    private Session session;
    private SessionFrame frame;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system choose a free loopback port, and a backlog of 0 asks for the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body echoes only the path, without the query: "/about" gets "hello /about".
            // Every send() therefore ends with a 200 response of known length.
            byte[] body = ("hello " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // Giving the exact body length sends a Content-Length, so the response ends when the
            // body does and the proxy can complete the transaction.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    @BeforeEach
    void openSession() throws Exception {
        window = GuiFixture.frame;
        onEdt(() -> {
            // Creating the session and looking up its frame touch Swing, so they run on the event
            // thread. Tab 0 is made current because the tests cast activeNavigator()'s component
            // to a JTree.
            session = ctx().getFileManager().newSession();
            frame = window.findSessionFrame(session);
            frame.navTabs.setSelectedIndex(0);
        });
    }

    @AfterEach
    void closeSession() throws Exception {
        // Recording stops first so that no late proxied request lands in a session that is
        // closing. Clearing the dirty flag keeps close() from raising the Unsaved Changes prompt
        // that closingASessionWithUnsavedChangesAsksFirst shows.
        ctx().getProxyManager().setRecordingSession(null);
        session.setDirty(false);
        onEdt(() -> frame.close());
    }

    private static AppContext ctx() {
        return GuiFixture.ctx;
    }

    @Test
    void recordingFillsBothViewsAndTheViewMenuSwitchesBetweenThem() throws Exception {
        // With this session recording, every request sent through the proxy is added to it.
        ctx().getProxyManager().setRecordingSession(session);
        for (String path : new String[]{"/shop/cart", "/shop/item?id=2", "/about"}) {
            send(path);
        }
        JTable table = (JTable) frame.sequenceNav.getComponent();
        // The wait checks that the last row's STATUS reads "Complete", not only that there are
        // three rows, because a row can appear before its response has arrived.
        waitFor(() -> table.getRowCount() == 3 && "Complete".equals(table.getModel().getValueAt(2, TransactionField.STATUS.ordinal())));
        assertEquals(List.of("/shop/cart", "/shop/item?id=2", "/about"), values(table, TransactionField.PATH));
        assertEquals(List.of(200, 200, 200), values(table, TransactionField.HTTP_STATUS));

        JTree tree = (JTree) frame.activeNavigator().getComponent();
        TreeModel model = tree.getModel();
        // All three requests go to one host, so the root has a single child labelled with scheme,
        // address and port. Paths split at "/" into "shop" and "about", and then into "cart" and
        // "item", with the query dropped from the label.
        waitFor(() -> model.getChildCount(model.getRoot()) == 1);
        Object host = model.getChild(model.getRoot(), 0);
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort(), host.toString());
        assertEquals(List.of("shop", "about"), labels(tree, host));
        assertEquals(List.of("cart", "item"), labels(tree, model.getChild(host, 0)));

        // The Sequence view splits list and detail vertically, and the Structure view lays them
        // side by side.
        menuItem("Sequence").doClick();
        assertSame(frame.sequenceNav, frame.activeNavigator());
        assertEquals(JSplitPane.VERTICAL_SPLIT, frame.splitPane.getOrientation());
        menuItem("Structure").doClick();
        assertSame(tree, frame.activeNavigator().getComponent());
        assertEquals(JSplitPane.HORIZONTAL_SPLIT, frame.splitPane.getOrientation());

        // The sequence can also be laid out as a tree.
        onEdt(() -> ctx().getConfiguration().getUserInterfaceConfiguration().setSessionNavSequenceLayout(0));
        // With layout 0 the sequence navigator shows a tree with one root child per transaction;
        // layout 1 puts the table back.
        TreeModel sequence = ((JTree) frame.sequenceNav.getComponent()).getModel();
        assertEquals(3, sequence.getChildCount(sequence.getRoot()));
        onEdt(() -> ctx().getConfiguration().getUserInterfaceConfiguration().setSessionNavSequenceLayout(1));
        assertEquals(3, ((JTable) frame.sequenceNav.getComponent()).getRowCount());
    }

    @Test
    void filterNarrowsBothViewsByKeywordAndByHost() throws Exception {
        // These transactions are added directly rather than proxied, so their made-up hosts never
        // need to resolve.
        add("http://a.test/one", 200, 10, 5, null);
        add("http://b.test/two", 200, 10, 5, null);
        add("http://a.test/three", 200, 10, 5, null);
        JTable table = (JTable) frame.sequenceNav.getComponent();
        waitFor(() -> table.getRowCount() == 3);

        JTextField keyword = find(frame, SequenceKeywordFilterField.class, f -> true);
        // "TWO" keeps only /two, which shows that the keyword match ignores case.
        onEdt(() -> keyword.setText("TWO"));
        waitFor(() -> table.getRowCount() == 1);
        assertEquals(List.of("http://b.test"), values(table, TransactionField.HOST));
        // With regex filtering on, "/(one|two)$" keeps /one and /two. The invalid "(unclosed" then
        // shows the help label and leaves the last good filter, with two rows, in place.
        onEdt(() -> ctx().getConfiguration().getUserInterfaceConfiguration().setBooleanProperty("sequence.filterRegex", true));
        onEdt(() -> keyword.setText("/(one|two)$"));
        waitFor(() -> table.getRowCount() == 2);
        onEdt(() -> keyword.setText("(unclosed"));
        waitFor(frame.sequenceHelp::isVisible);
        assertEquals(2, table.getRowCount());
        onEdt(() -> ctx().getConfiguration().getUserInterfaceConfiguration().setBooleanProperty("sequence.filterRegex", false));
        // Regex mode is switched off before the keyword is cleared, and the empty keyword brings
        // back all three rows and hides the help.
        onEdt(() -> keyword.setText(""));
        waitFor(() -> table.getRowCount() == 3 && !frame.sequenceHelp.isVisible());

        // Focusing a.test from its popup groups the other hosts in the structure and, with
        // "Focussed" ticked, leaves only a.test in the sequence.
        JTree tree = (JTree) frame.activeNavigator().getComponent();
        TreeModel model = tree.getModel();
        waitFor(() -> model.getChildCount(model.getRoot()) == 2);
        // Focus on a.test moves b.test under a grouping node named "Other Hosts".
        JPopupMenu popup = popup(tree, rowOf(tree, "http://a.test"));
        choose(popup, "Focus");
        assertEquals(List.of("http://a.test", "Other Hosts"), labels(tree, model.getRoot()));
        assertEquals(List.of("http://b.test"), labels(tree, model.getChild(model.getRoot(), 1)));
        // Ticking "Focussed" limits the sequence to transactions on focused hosts, which leaves
        // the two a.test rows.
        onEdt(find(frame, JCheckBox.class, c -> "Focussed".equals(c.getText()))::doClick);
        waitFor(() -> table.getRowCount() == 2);
        assertEquals(List.of("http://a.test", "http://a.test"), values(table, TransactionField.HOST));

        // Focus on a host that is already focused toggles it off. With "Focussed" still ticked, no
        // host qualifies and the table empties; unticking it brings back all three rows.
        choose(popup(tree, rowOf(tree, "http://a.test")), "Focus");
        waitFor(() -> table.getRowCount() == 0);
        assertEquals(List.of("http://a.test", "http://b.test"), labels(tree, model.getRoot()));
        onEdt(find(frame, JCheckBox.class, c -> "Focussed".equals(c.getText()))::doClick);
        waitFor(() -> table.getRowCount() == 3);
    }

    @Test
    void sortingTheSequenceByAColumnOrdersItsValues() throws Exception {
        // The values disagree with insertion order in every column: status 404/200/500, size
        // 9/100/20, duration 300/20/1000 ms and notes b/c/a.
        add("http://c.test/b", 404, 9, 300, "note b");
        add("http://a.test/c", 200, 100, 20, "note c");
        add("http://b.test/a", 500, 20, 1000, "note a");
        JTable table = (JTable) frame.sequenceNav.getComponent();
        waitFor(() -> table.getRowCount() == 3);
        TableRowSorter<?> sorter = (TableRowSorter<?>) table.getRowSorter();
        List<String> sorted = new ArrayList<String>();
        // Each column the sorter accepts is sorted ascending and checked pair by pair; columns it
        // refuses are skipped and left out of the sorted list.
        for (TransactionField field : TransactionField.values()) {
            int column = field.ordinal();
            if (!sorter.isSortable(column)) {
                continue;
            }
            onEdt(() -> sorter.setSortKeys(List.of(new RowSorter.SortKey(column, SortOrder.ASCENDING))));
            List<Object> values = values(table, field);
            for (int i = 1; i < values.size(); i++) {
                Object a = values.get(i - 1);
                Object b = values.get(i);
                // A null may come only before other values: after a null anything may follow, but
                // a non-null value must be followed by a non-null value that is no smaller.
                assertTrue(a == null || b != null && ((Comparable<Object>) a).compareTo(b) <= 0, field + ": " + values);
            }
            sorted.add(field.name());
        }
        assertTrue(sorted.containsAll(List.of("HTTP_STATUS", "HOST", "PATH", "REQUEST_TIME", "DURATION", "TOTAL_SIZE")), sorted.toString());
        assertFalse(sorted.contains("ICON") || sorted.contains("INFO"));
        // While a sort is applied, the sequence navigator reports that it is not navigable.
        assertFalse(frame.sequenceNav.isNavigable());
        // Clearing the sort keys restores insertion order, /b, /c, /a.
        onEdt(() -> sorter.setSortKeys(null));
        assertEquals(List.of("/b", "/c", "/a"), values(table, TransactionField.PATH));
    }

    @Test
    void popupMenusOnAHostAPathAndATransactionActOnTheSession() throws Exception {
        // One transaction is proxied to the local server and one https transaction is added
        // directly, which gives the tree two hosts.
        ctx().getProxyManager().setRecordingSession(session);
        send("/docs/page");
        add("https://secure.test/pay", 200, 10, 5, null);
        JTree tree = (JTree) frame.activeNavigator().getComponent();
        TreeModel model = tree.getModel();
        waitFor(() -> model.getChildCount(model.getRoot()) == 2);
        String local = "http://127.0.0.1:" + server.getAddress().getPort();

        // Ignore toggles the host in the recording ignore list: the first choice adds its location
        // and the second removes it. The test takes the root's first child to be the local host.
        choose(popup(tree, rowOf(tree, local)), "Ignore");
        assertTrue(ctx().getConfiguration().getRecordingConfiguration().getIgnoreHosts().contains(
                new DefaultLocationMatch(((Host) model.getChild(model.getRoot(), 0)).toLocation())));
        choose(popup(tree, rowOf(tree, local)), "Ignore");
        assertFalse(ctx().getConfiguration().getRecordingConfiguration().getIgnoreHosts().contains(
                new DefaultLocationMatch(((Host) model.getChild(model.getRoot(), 0)).toLocation())));

        // Enable SSL Proxying turns on SSL decryption and adds secure.test on port 443 to the SSL
        // proxying locations.
        choose(popup(tree, rowOf(tree, "https://secure.test")), "Enable SSL Proxying");
        assertTrue(ctx().getConfiguration().getProxyConfiguration().isDecryptSSL());
        assertTrue(new SslProxyingLocations().isSelectingLocation(new Location(null, "secure.test", 443, null, null)));

        // The host row and then the docs row are expanded so that a "page" row exists; rowOf polls
        // until each label appears.
        int hostRow = rowOf(tree, local);
        onEdt(() -> tree.expandRow(hostRow));
        int docsRow = rowOf(tree, "docs");
        onEdt(() -> tree.expandRow(docsRow));
        // Breakpoints toggles the same way, keyed on the transaction's location.
        choose(popup(tree, rowOf(tree, "page")), "Breakpoints");
        Transaction page = transactions().get(0);
        assertTrue(ctx().getTool(BreakpointsTool.class).isSelectingLocation(page.toLocation()));
        choose(popup(tree, rowOf(tree, "page")), "Breakpoints");
        assertFalse(ctx().getTool(BreakpointsTool.class).isSelectingLocation(page.toLocation()));

        choose(popup(tree, rowOf(tree, "page")), "Copy URLs");
        // The system clipboard is polled because it can update after the click; clipboard() gives
        // "" on failure, so the wait simply retries.
        waitFor(() -> clipboard().contains("/docs/page"));

        choose(popup(tree, rowOf(tree, "page")), "Repeat");
        // Repeat sends the request again, so the test waits for two completed /docs/page
        // transactions.
        waitFor(() -> transactions().stream().filter(t -> "/docs/page".equals(t.getPath()) && t.getEndTime() != null).count() == 2);

        // Compose on a path node creates an editable GET for that path, with its trailing slash,
        // and selects it.
        choose(popup(tree, rowOf(tree, "docs")), "Compose");
        EditableTransaction composed = waitFor(() -> {
            List<ModelNode> selected = frame.activeNavigator().getSelectedItems();
            return selected != null && selected.get(0) instanceof EditableTransaction ? (EditableTransaction) selected.get(0) : null;
        });
        assertEquals("GET", composed.getTransaction().getMethod());
        assertEquals("/docs/", composed.getTransaction().getPath());

        choose(popup(tree, rowOf(tree, "https://secure.test")), "Clear");
        waitFor(() -> model.getChildCount(model.getRoot()) == 1);
        assertEquals(List.of(local), labels(tree, model.getRoot()));
        assertTrue(transactions().stream().allMatch(t -> t.getHost().equals("127.0.0.1")));
    }

    @Test
    void terminateInTheTransactionPopupEndsAnExchangeInFlight() throws Exception {
        // The latch holds the /slow handler open after it has written 5 of the 100 declared bytes.
        // The transaction therefore stays in "Receiving response body" until it is terminated.
        CountDownLatch release = new CountDownLatch(1);
        server.createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("part-".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            // The wait is capped at 10 s, and the finally block releases the latch in every case.
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
        try {
            ctx().getProxyManager().setRecordingSession(session);
            // send() blocks until the connection closes, so it runs on its own thread; its
            // exception is ignored because a terminated exchange ends abruptly.
            Thread client = new Thread(() -> {
                try {
                    send("/slow");
                } catch (Exception e) {
                }
            });
            client.start();
            Transaction slow = waitFor(() -> transactions().isEmpty() ? null : transactions().get(0));
            JTree tree = (JTree) frame.activeNavigator().getComponent();
            int hostRow = rowOf(tree, "http://127.0.0.1:" + server.getAddress().getPort());
            onEdt(() -> tree.expandRow(hostRow));
            // While a transaction is in flight, its tree label carries its state in parentheses
            // after the path.
            choose(popup(tree, rowOf(tree, "slow (Receiving response body)")), "Terminate");
            waitFor(() -> slow.getEndTime() != null);
            // The terminated transaction is given an end time and a note, and it keeps the 5 body
            // bytes it had received.
            assertTrue(slow.getNotes().contains("Transaction was manually terminated"), slow.getNotes());
            assertEquals("part-", new String(slow.getResponseBody(), StandardCharsets.UTF_8));
            client.join(5000);
            assertFalse(client.isAlive());
        } finally {
            release.countDown();
            // Removing the context lets the "/" handler answer /slow again.
            server.removeContext("/slow");
        }
    }

    @Test
    void findListsItsHitsAndSelectsThem() throws Exception {
        add("http://a.test/one", 200, 10, 5, null).setResponseBody("hello world".getBytes(StandardCharsets.UTF_8));
        add("http://a.test/two", 200, 10, 5, null).setResponseBody("nothing here".getBytes(StandardCharsets.UTF_8));
        add("http://b.test/hello", 200, 10, 5, null).setResponseBody("Hello again, hello".getBytes(StandardCharsets.UTF_8));
        // The response bodies were set after the transactions were added, so the find has to see
        // the current bodies.
        onEdt(() -> frame.findDialog.showFor(null));
        JDialog dialog = frame.findDialog;
        onEdt(() -> find(dialog, JTextField.class, f -> true).setText("hello"));
        onEdt(find(dialog, AbstractButton.class, b -> "Find".equals(b.getText()))::doClick);
        JList<ModelNodeHit> hits = find(dialog, JList.class, l -> true);
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < hits.getModel().getSize(); i++) {
            ModelNodeHit hit = hits.getModel().getElementAt(i);
            found.add(((Transaction) hit.getNode()).getPath() + " " + hit.getWhere() + " " + hit.getStart());
        }
        // Each hit is formatted as "path where start". "Hello again, hello" yields hits at 0 and
        // 13, which shows that case is ignored, and "nothing here" yields none.
        assertEquals(List.of("/one 8 0", "/hello 16 14", "/hello 8 0", "/hello 8 13"), found);
        // Finding selects the first hit's node in the navigator without a further click.
        waitFor(() -> frame.activeNavigator().getSelectedItems() != null && frame.activeNavigator().getSelectedItems().get(0) == hits.getModel().getElementAt(0).getNode());
        onEdt(() -> frame.findDialog.findNext());
        waitFor(() -> frame.activeNavigator().getSelectedItems().get(0) == hits.getModel().getElementAt(1).getNode());
        // Going back twice from hit 1 reaches hit 0 and then wraps to the last hit, index 3.
        onEdt(() -> frame.findDialog.findPrevious());
        onEdt(() -> frame.findDialog.findPrevious());
        assertEquals(3, hits.getSelectedIndex());
        onEdt(() -> dialog.setVisible(false));
    }

    @Test
    void aSavedSessionOpensFromItsFileInAFrameOfItsOwn() throws Exception {
        add("http://a.test/one", 200, 10, 5, null);
        add("http://b.test/two", 404, 10, 5, null);
        File file = Files.createTempDirectory("session-file").resolve("saved.chls").toFile();
        onEdt(() -> frame.setFile(file));
        // The frame takes its name from the file name without the ".chls" extension.
        assertEquals("saved", frame.getName());
        // The save action writes the session to the file and clears the dirty flag.
        onEdt(() -> window.getActionSwitchboard().getSwitchable("save").actionPerformed(null));
        assertFalse(frame.isDirty());
        ctx().getFileManager().openFile(file);
        // Opening the file selects a new frame, so the wait returns once the selected frame is no
        // longer this one.
        SessionFrame opened = waitFor(() -> window.getSelectedFrame() != frame ? (SessionFrame) window.getSelectedFrame() : null);
        assertEquals("saved", opened.getName());
        JTable table = (JTable) opened.sequenceNav.getComponent();
        waitFor(() -> table.getRowCount() == 2);
        assertEquals(List.of(200, 404), values(table, TransactionField.HTTP_STATUS));
        onEdt(() -> opened.close());
    }

    @Test
    void closingASessionWithUnsavedChangesAsksFirst() throws Exception {
        add("http://a.test/one", 200, 10, 5, null);
        // Adding a transaction marks the session dirty.
        assertTrue(frame.isDirty());
        TreeModel structure = ((JTree) frame.activeNavigator().getComponent()).getModel();
        // The close action runs with invokeLater because the prompt is modal and would block a
        // waiting onEdt; the test thread then looks for the dialog.
        SwingUtilities.invokeLater(() -> window.getActionSwitchboard().getSwitchable("close").actionPerformed(null));
        JDialog prompt = dialog("Unsaved Changes");
        click(prompt, "Cancel");
        waitFor(() -> !prompt.isShowing());
        assertSame(frame, window.findSessionFrame(session));
        SwingUtilities.invokeLater(() -> window.getActionSwitchboard().getSwitchable("close").actionPerformed(null));
        click(dialog("Unsaved Changes"), "Don't Save");
        waitFor(() -> window.findSessionFrame(session) == null);
        // the closed frame no longer follows the focused hosts that all frames share
        List<TreeModelEvent> changes = new ArrayList<TreeModelEvent>();
        structure.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { changes.add(e); }
            public void treeNodesInserted(TreeModelEvent e) { changes.add(e); }
            public void treeNodesRemoved(TreeModelEvent e) { changes.add(e); }
            public void treeStructureChanged(TreeModelEvent e) { changes.add(e); }
        });
        onEdt(() -> ctx().getHostFocusManager().updateHosts(new LocationPatternConfiguration(List.of(new DefaultLocationMatch("a.test")))));
        // Restoring the configured focus hosts leaves the shared focus state as later tests expect
        // it.
        onEdt(() -> ctx().getHostFocusManager().updateHosts(ctx().getConfiguration().getFocusConfiguration().getHosts()));
        assertEquals(List.of(), changes);
    }

    /**
     * Builds a finished GET with the given code, response size, duration and notes, and adds it to
     * the session. The start is millis*10 before now and the end is millis after the start: with
     * 300 it started 3000 ms ago and lasted 300 ms.
     */
    private Transaction add(String url, int code, long size, long millis, String notes) throws Exception {
        Transaction transaction = new Transaction();
        transaction.setMethod("GET");
        transaction.setURL(URI.create(url).toURL());
        transaction.setProtocolVersion("HTTP/1.1");
        long start = System.currentTimeMillis() - millis * 10;
        transaction.setStartTime(new Date(start));
        transaction.setEndTime(new Date(start + millis));
        HttpFields response = new HttpFields();
        response.setFirstLine("HTTP/1.1 " + code + " X");
        response.addField("Content-Type", "text/plain");
        transaction.setResponseHeader(response);
        transaction.setResponseSize(size);
        transaction.setNotes(notes);
        transaction.setStatus(80);
        session.addTransaction(transaction);
        return transaction;
    }

    /**
     * The collector walks the session fresh on every call, so the list reflects transactions added
     * since the last call.
     */
    private List<Transaction> transactions() {
        TransactionCollector collector = new TransactionCollector();
        collector.addNode(session);
        return collector.getTransactions();
    }

    /**
     * Writes a raw absolute-URL request to the proxy's HTTP port. Proxy-Connection: close together
     * with readAllBytes means the method returns only after the whole response has been read and
     * the connection closed.
     */
    private void send(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        try (Socket socket = new Socket("127.0.0.1", ctx().getProxyManager().getHttpPort())) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + url + " HTTP/1.1\r\nHost: 127.0.0.1\r\nProxy-Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = socket.getInputStream();
            in.readAllBytes();
        }
    }

    /**
     * Reads model values in view order by converting each view row, so sorting and filtering show
     * in the result. The field's ordinal is used as the model column. The reads run on the event
     * thread.
     */
    private static List<Object> values(JTable table, TransactionField field) throws Exception {
        List<Object> values = new ArrayList<Object>();
        onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                values.add(table.getModel().getValueAt(table.convertRowIndexToModel(row), field.ordinal()));
            }
        });
        return values;
    }

    /**
     * Uses the text the tree renders for each child of the parent, the same conversion that rowOf
     * matches against.
     */
    private static List<String> labels(JTree tree, Object parent) throws Exception {
        List<String> labels = new ArrayList<String>();
        onEdt(() -> {
            for (int i = 0; i < tree.getModel().getChildCount(parent); i++) {
                labels.add(tree.convertValueToText(tree.getModel().getChild(parent, i), false, false, false, 0, false));
            }
        });
        return labels;
    }

    /**
     * Polls until a displayed row's text equals the label exactly, and returns the first such row.
     * Rows under collapsed nodes are not counted, and the one-element array carries the result out
     * of the lambda.
     */
    private static int rowOf(JTree tree, String label) throws Exception {
        int[] row = {-1};
        waitFor(() -> {
            for (int r = 0; r < tree.getRowCount(); r++) {
                TreePath path = tree.getPathForRow(r);
                if (label.equals(tree.convertValueToText(path.getLastPathComponent(), false, false, false, r, false))) {
                    row[0] = r;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /**
     * Right-clicks the row the way the platform's popup trigger does, and returns the menu shown.
     */
    private static JPopupMenu popup(JTree tree, int row) throws Exception {
        // Presses button 3 five pixels in from the row's left edge, at its vertical middle, with
        // the popup-trigger flag set. It then waits for any visible JPopupMenu in any window.
        onEdt(() -> {
            Rectangle bounds = tree.getRowBounds(row);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK,
                    bounds.x + 5, bounds.y + bounds.height / 2, 1, true, MouseEvent.BUTTON3));
        });
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JPopupMenu menu = find(w, JPopupMenu.class, JPopupMenu::isVisible);
                if (menu != null) {
                    return menu;
                }
            }
            return null;
        });
    }

    /**
     * The item must exist; the popup is hidden before the click so it does not linger over later
     * interactions.
     */
    private static void choose(JPopupMenu popup, String text) throws Exception {
        JMenuItem item = find(popup, JMenuItem.class, i -> text.equals(i.getText()));
        assertNotNull(item, text);
        onEdt(() -> {
            popup.setVisible(false);
            item.doClick();
        });
    }

    private JMenuItem menuItem(String text) {
        return find(window.getJMenuBar(), JMenuItem.class, i -> text.equals(i.getText()));
    }

    /**
     * Any failure, including a clipboard with no string content, yields "".
     */
    private static String clipboard() {
        try {
            return String.valueOf(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        } catch (Exception e) {
            return "";
        }
    }
}
