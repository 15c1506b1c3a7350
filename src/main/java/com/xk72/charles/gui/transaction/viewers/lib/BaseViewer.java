package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerBinder;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * Base of every viewer and editor. view() builds the view of one side (showTransaction) and puts
 * it in the viewer's panel (showResult); a failure while building shows as an error message in
 * the panel. The viewer families name the same steps differently, so each step calls the next
 * name down: a subclass overrides whichever name its family uses.
 */
public abstract class BaseViewer implements TransactionViewerBinder {

    private static final Logger logger = Logger.getLogger(BaseViewer.class.getName());

    private final JPanel panel = new JPanel(new BorderLayout());
    /**
     * These listeners are kept for the viewer's lifetime and added to the component of each view
     * as it is shown.
     */
    private final List<MouseListener> mouseListeners = new ArrayList<MouseListener>();
    private Transaction transaction;
    private int index;

    /**
     * False for viewers of the header part of a side.
     */
    protected boolean showsBody = true;

    // names and order

    public String getViewerName() {
        // getViewerName, getTitle and getName end at the simple class name unless one of them is
        // overridden.
        return getTitle();
    }

    public String getTitle() {
        return getName();
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public int getPriority() {
        // With no override, the priority comes down to 0.
        return getPosition();
    }

    public int getPosition() {
        return 0;
    }

    public ViewerContentType getContentType() {
        return null;
    }

    /**
     * The part of a side this viewer belongs to: 4 for the headers, 2 for the body.
     */
    public int getViewMode() {
        return showsBody ? 2 : 4;
    }

    /**
     * The narrowest the view may become.
     */
    public int getPreferredWidth() {
        return 0;
    }

    public boolean isAvailable() {
        return true;
    }

    public final int getIndex() {
        return index;
    }

    /**
     * The transaction last shown, until the viewer is cleared.
     */
    protected final Transaction getTransaction() {
        return transaction;
    }

    // acceptance

    public boolean accepts(Transaction transaction, int i) {
        // The acceptance chain ends at matches, which is false by default, so a viewer accepts
        // nothing unless it overrides one step.
        return acceptsTransaction(transaction, i);
    }

    public boolean acceptsTransaction(Transaction transaction, int i) {
        return canShow(transaction, i);
    }

    public boolean canShow(Transaction transaction, int i) {
        return isApplicable(transaction, i);
    }

    public boolean isApplicable(Transaction transaction, int i) {
        return matches(transaction, i);
    }

    public boolean matches(Transaction transaction, int i) {
        return false;
    }

    // showing

    public void view(Transaction transaction, int i) {
        // The transaction and side are stored before building, so getTransaction works inside
        // createView. They stay set even when building fails.
        this.transaction = transaction;
        index = i;
        TableColumns result;
        try {
            result = showTransaction(transaction, i);
        } catch (RuntimeException e) {
            result = createErrorView(transaction, e);
        }
        // A null result leaves the panel empty.
        showResult(transaction, result);
    }

    public void showRequest(Transaction transaction) {
        view(transaction, REQUEST);
    }

    public void showResponse(Transaction transaction) {
        view(transaction, RESPONSE);
    }

    public TableColumns showTransaction(Transaction transaction, int i) {
        return createViewer(transaction, i);
    }

    public TableColumns createViewer(Transaction transaction, int i) {
        return createView(transaction, i);
    }

    protected TableColumns createView(Transaction transaction, int i) {
        return null;
    }

    protected void showResult(Transaction transaction, TableColumns result) {
        showView(transaction, result);
    }

    /**
     * The view scrolls (unless it is made of scrolling parts), with its secondary component (line
     * numbers) as row header and its tertiary one (a decode error) below it.
     */
    protected void showView(Transaction transaction, TableColumns result) {
        JComponent view = getView();
        // The previous view is removed each time, so the panel holds one view at most.
        view.removeAll();
        if (result != null) {
            Component component = result.getComponent();
            for (MouseListener l : mouseListeners) {
                // The check stops the same listener being added twice when a component is shown
                // again.
                if (!Arrays.asList(component.getMouseListeners()).contains(l))
                    component.addMouseListener(l);
            }
            // Scrolling components go in directly so they are not nested in a second scroll pane.
            // In that case the secondary component is not used as a row header.
            if (component instanceof JScrollPane || component instanceof JSplitPane) {
                view.add(component, BorderLayout.CENTER);
            } else {
                JScrollPane scrollPane = new JScrollPane(component);
                // The minimum width comes from getPreferredWidth. A height of 0 lets the pane
                // shrink vertically.
                scrollPane.setMinimumSize(new Dimension(getPreferredWidth(), 0));
                if (result.getSecondary() != null)
                    scrollPane.setRowHeaderView(result.getSecondary());
                view.add(scrollPane, BorderLayout.CENTER);
            }
            // The tertiary component goes below the view in both branches.
            if (result.getTertiary() != null)
                view.add(result.getTertiary(), BorderLayout.SOUTH);
        }
        // The children of a shown container changed, so layout and painting must be redone.
        view.revalidate();
        view.repaint();
    }

    public JComponent getComponent() {
        return getView();
    }

    public JComponent getView() {
        return panel;
    }

    public void clear() {
        reset();
    }

    public void reset() {
        // The mouse listeners and the side index are kept. Only the transaction and the view go.
        transaction = null;
        panel.removeAll();
        panel.repaint();
    }

    // editing

    /**
     * Writes the edits back into the transaction; false when they cannot be taken.
     */
    public boolean applyChanges() {
        // The chain ends at applyEdits, which gives true, so a viewer without edits always
        // accepts.
        return commitChanges();
    }

    public boolean commitChanges() {
        return applyEdits();
    }

    public boolean applyEdits() {
        return true;
    }

    // errors

    protected TableColumns createErrorView(Transaction transaction, Throwable failure) {
        // Failures are logged only at FINE. The user sees the message in the panel.
        logger.log(Level.FINE, "Failed to show " + transaction + " in " + getViewerName(), failure);
        String message = failure.getMessage();
        // toString stands in when there is no message, so the text is never "null".
        return createMessageView("Failed to show the " + getViewerName() + " view: " + (message != null ? message : failure.toString()));
    }

    protected TableColumns createMessageView(String message) {
        JTextArea text = new JTextArea(message);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        return new TableColumns(text);
    }

    // mouse, hits and popups

    public void addViewerMouseListener(MouseListener mouseListener) {
        addMouseListener(mouseListener);
    }

    public void addMouseListener(MouseListener mouseListener) {
        attachMouseListener(mouseListener);
    }

    /**
     * The listener goes on the component of every view shown from now on.
     */
    public void attachMouseListener(MouseListener mouseListener) {
        // Nothing removes a listener. A listener added now reaches only views shown after this
        // call.
        mouseListeners.add(mouseListener);
    }

    public Integer findHit(ModelNodeHit modelNodeHit) {
        return null;
    }

    public void showHit(ModelNodeHit modelNodeHit) {
    }

    public TransactionViewerPopupMenu createPopupMenu(Transaction transaction) {
        return new TransactionViewerPopupMenu(transaction);
    }

    // the sides of a transaction

    protected static Fields getHeaders(Transaction transaction, int i) {
        return ViewerUtils.getHeaders(transaction, i);
    }

    protected static String getMimeType(Transaction transaction, int i) {
        return ViewerUtils.getMimeType(transaction, i);
    }

    protected static byte[] getBody(Transaction transaction, int i) {
        return ViewerUtils.getBody(transaction, i);
    }

    protected static boolean hasBody(Transaction transaction, int i) {
        // ViewerUtils gives null for an empty body, so an empty body counts as none.
        return getBody(transaction, i) != null;
    }

    protected static InputStream getBodyStream(Transaction transaction, int i) {
        byte[] body = getBody(transaction, i);
        // Each call returns a new stream over the same bytes.
        return body != null ? new ByteArrayInputStream(body) : null;
    }

    /**
     * The body as text, in the charset its headers or first bytes name; null without a body.
     */
    protected static String getBodyString(Transaction transaction, int i) {
        byte[] body = getBody(transaction, i);
        return body != null ? ContentHeaders.bodyToString(getHeaders(transaction, i), body) : null;
    }

    /**
     * Replaces the body of a side. The new body is sent as it is, so the Content-Encoding goes and
     * a Content-Length present is updated.
     */
    protected static void setBody(Transaction transaction, int i, byte[] body) {
        Fields headers = getHeaders(transaction, i);
        if (headers != null) {
            headers.removeField("Content-Encoding");
            // Content-Length is updated only when present, so a message without one does not gain
            // it. A null body counts as 0 bytes.
            if (headers.getField("Content-Length") != null)
                headers.setField("Content-Length", String.valueOf(body != null ? body.length : 0));
        }
        if (ViewerUtils.isRequest(i)) {
            transaction.setRequestBody(body);
            transaction.setRequestBodyDecoded(false);
        } else {
            transaction.setResponseBody(body);
            transaction.setResponseBodyDecoded(false);
        }
    }

    /**
     * Encodes the text in the charset of the side's Content-Type, else UTF-8.
     */
    protected static void setBody(Transaction transaction, int i, String body) {
        String charset = ContentHeaders.getCharset(getHeaders(transaction, i));
        // A side with no charset in its Content-Type is written as UTF-8.
        setBody(transaction, i, ContentHeaders.getBytes(charset != null ? charset : "UTF-8", body));
    }
}
