/*
 * Edits a request's method, URL and protocol version in a form above an editable table of query
 * parameters. showTransaction sets both combo boxes from the transaction and builds a scheme,
 * host, port and path URL without the query. It also loads the query into a UrlEncodedParams
 * object that the table's model is built on. applyChanges ends focus and cell editing, parses the
 * URL field, and copies the URL parts and queryParser's text into the transaction. It then aligns
 * the Host header and the HttpFields first line with them. A bad URL writes nothing, gives error
 * feedback on the field and returns false.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.UpDownTableHelper;
import com.xk72.charles.gui.transaction.editors.urlencoded.EditableURLEncodedParserTableModel;
import com.xk72.charles.gui.transaction.viewers.lib.BaseViewer;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.UrlEncodedParams;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * URL viewer
 */
public final class HeadersTextEditor extends BaseViewer {

    /**
     * getComponent returns this panel instead of the inherited component.
     */
    private final JPanel panel;

    private final JComboBox methodBox;
    /**
     * Package-private so that FocusErrorFeedback can flash, select and focus it.
     */
    final JTextField urlField;
    private final JComboBox protocolVersionBox;
    private final JTable queryTable;

    private Transaction transaction;
    private UrlEncodedParams queryParser;

    public HeadersTextEditor() {
        this.panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // Query params
        final JPanel queryPanel = new JPanel();
        queryPanel.setBorder(FormUtils.titledBorder("Query Parameters"));
        queryPanel.setLayout(new GridLayout(1, 1));
        // Uses super.getComponent because getComponent is overridden to return panel, and calling
        // it would add the panel into itself.
        queryPanel.add(super.getComponent());
        panel.add(queryPanel, BorderLayout.CENTER);

        // Fields
        final JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new MigLayout("wrap,fillx,ins 0", "[]r[]r[]", "[]r[]"));

        // Editable, so methods outside the list can be typed. The leading null entry gives a
        // selectable empty choice.
        this.methodBox = new JComboBox(
            new Object[]{
                null,
                "GET",
                "POST",
                "PUT",
                "DELETE",
                "HEAD",
                "TRACE",
                "OPTIONS"
			}
        );
        methodBox.setEditable(true);
        fieldsPanel.add(methodBox);

        this.urlField = new JTextField(10);
        fieldsPanel.add(urlField, "growx, push");

        this.protocolVersionBox = new JComboBox(
            new Object[]{
                null,
                "HTTP/1.0",
                "HTTP/1.1",
                "HTTP/2.0"
			}
        );
        protocolVersionBox.setEditable(true);
        fieldsPanel.add(protocolVersionBox);

        panel.add(fieldsPanel, BorderLayout.NORTH);

        this.queryTable = new UpDownTable(this, "URLEncodedQueryEditor.TABLE_COLUMN_STATES");
        TableColumns.configureEditing(queryTable);
        TableColumns.configureColumns(queryTable);
        queryTable.setRowSelectionAllowed(true);
        queryTable.setColumnSelectionAllowed(true);
        queryTable.setSurrendersFocusOnKeystroke(true);

        final JPanel tablePanel = UpDownTableHelper.createPanel(this.queryTable, 0);
        panel.add(tablePanel, BorderLayout.SOUTH);
    }

    @Override
    public String getTitle() {
        return "URL";
    }

    @Override
    public int getViewMode() {
        return 4;
    }

    @Override
    public boolean acceptsTransaction(Transaction transaction, int flags) {
        return true;
    }

    @Override
    public int getPriority() {
        return 300;
    }

    @Override
    public void clear() {
        // Both fields are reset, so a later applyChanges without a new showTransaction writes
        // nothing.
        super.clear();
        transaction = null;
        queryParser = null;
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public TableColumns showTransaction(final Transaction transaction, final int flags) {
        this.transaction = transaction;

        // Method
        this.methodBox.setSelectedItem(transaction.getMethod());

        // URL
        String url;
        try {
            final URI uri = new URI(
                transaction.getProtocol(),
                null,
                transaction.getHost(),
                transaction.getPort(),
                transaction.getPath(),
                null,
                null
			);

            url = uri.toString();
            if (url.startsWith("//"))
                url = url.substring(2);
        } catch (URISyntaxException ex) {
            CharlesContext.getInstance().error("Unexpected URI syntax exception in transaction", ex);
            // Falls back to the transaction's own string form so the field is never left without
            // text.
            url = transaction.toString();
        }
        urlField.setText(url);
        urlField.setCaretPosition(url.length());

        // Protocol version
        this.protocolVersionBox.setSelectedItem(transaction.getProtocolVersion());

        // Query
        this.queryParser = buildQueryParser(transaction, flags);
        // applyChanges later reads the query from queryParser.toString(), the same object this
        // model is built on.
        queryTable.setModel(new EditableURLEncodedParserTableModel(queryParser));

        urlField.requestFocusInWindow();
        return new TableColumns(this.queryTable);
    }

    /**
     * A null query is treated as empty. The charset is taken from the headers when there are any,
     * otherwise null is passed.
     */
    private static UrlEncodedParams buildQueryParser(final Transaction transaction, final int flags) {
        String query = transaction.getQuery();
        if (query == null)
            query = "";

        final Fields message = getHeaders(transaction, flags);
        return new UrlEncodedParams(query, message != null ? ContentHeaders.getCharset(message) : null);
    }

    @Override
    public boolean applyChanges() {
        if (!super.applyChanges())
            return false;

        // Release focus from the table
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner != null)
            focusOwner.dispatchEvent(new FocusEvent(focusOwner, FocusEvent.FOCUS_LOST, false, null));

        TableColumns.stopEditing((Container) this.queryTable);

        try {
            if (transaction != null) {
                // Request URI
                final String url = urlField.getText();
                final URI uri;
                if (url.contains("://"))
                    uri = new URI(url);
                else
                    uri = new URI("http://" + url);

                // A query typed here is rejected because the query comes only from the table.
                // Throwing URISyntaxException sends it down the same bad-input path, and this
                // happens before any field of the transaction is set.
                if (uri.getQuery() != null)
                    throw new URISyntaxException(urlField.getText(), "Don't supply query string in here");

                transaction.setMethod((String) methodBox.getSelectedItem());
                transaction.setProtocol(uri.getScheme());
                transaction.setHost(uri.getHost());
                // URI reports -1 when the URL has no port.
                transaction.setPort(uri.getPort());
                transaction.setPath(uri.getPath());

                transaction.setProtocolVersion((String) protocolVersionBox.getSelectedItem());

                // Query
                final String query = queryParser.toString();
                // An empty query is stored as null; buildQueryParser turns null back into "" on
                // the next show.
                if (query.length() > 0)
                    transaction.setQuery(query);
                else transaction.setQuery(null);

                // Headers
                final Fields request = transaction.getRequestHeader();
                if (request != null) {
                    // The Host header is rewritten only if it already exists: host "a" with port
                    // 8080 gives "a:8080", and port -1 gives just "a". The first line is rebuilt
                    // from method, file and protocol version separated by spaces.
                    if (request.getField("Host") != null)
                        request.setField("Host", transaction.getHost() + (transaction.getPort() != -1 ? ":" + transaction.getPort() : ""));
                    if (request instanceof HttpFields)
                        ((HttpFields)request).setFirstLine(transaction.getMethod() + " " + transaction.getFile() + " " + transaction.getProtocolVersion());
                }
            }

            return true;
        } catch (URISyntaxException ex) {
            // User has supplied some bad data, so reject things
            SwingUtilities.invokeLater(new FocusErrorFeedback(this));
            return false;
        }
    }
}
