/*
 * Shows a transaction's header block as editable plain text and writes the edited text back as
 * parsed HTTP headers. showTransaction stores the transaction and flags, then fills the text area
 * from ViewerUtils.getHeaders. applyChanges reads those same stored values, so it depends on
 * showTransaction having run first. When bit 1 of flags is set, the first header line is hidden
 * from the text and re-attached from the current fields before parsing, so the user edits only the
 * field lines. Each document edit reaches pushText through HeadersTextListener, which reparses the
 * text and then asks the registered Refreshable to refresh.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.transaction.viewers.Refreshable;
import com.xk72.charles.gui.transaction.viewers.ViewerRegistry;
import com.xk72.charles.gui.transaction.viewers.lib.BaseViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.TemplateUtil;

import javax.swing.JTextArea;

public final class CookieListEditor extends BaseViewer implements ViewerRegistry {

    /**
     * The one component this editor shows. Its document listener is attached once in the
     * constructor, so every later text change, including setText, triggers pushText.
     */
    private final JTextArea textArea;

    /**
     * Set by showTransaction and read by applyChanges and pushText. clear sets it to null, after
     * which applyChanges writes nothing.
     */
    private Transaction transaction;
    private int flags;

    /**
     * Written by register and clearAll. pushText reads it once into a local so that a concurrent
     * clearAll can't null it between the null check and the refresh call.
     */
    private volatile Refreshable listener;

    public CookieListEditor() {
        showsBody = false;
        this.textArea = new ScrollControlledTextArea();
        textArea.setEditable(true);
        // Attached before any text is set, so the setText calls in showTransaction also fire
        // pushText.
        textArea.getDocument().addDocumentListener(new HeadersTextListener(this));

        FontUtils.applyFont(textArea);
    }

    @Override
    public String getTitle() {
        return "Headers";
    }

    @Override
    public int getViewMode() {
        return 4;
    }

    @Override
    public TableColumns showTransaction(final Transaction transaction, final int flags) {
        this.transaction = transaction;
        this.flags = flags;

        // When there are no headers, the area is emptied so the previous transaction's text does
        // not stay visible.
        final Fields overrideHeaders = ViewerUtils.getHeaders(transaction, flags);
        if (overrideHeaders != null) {
            final String overrideHeadersText = overrideHeaders.toString();
            // The first-line stripping below searches for '\n' only, so it runs on the normalized
            // text.
            String headers = TemplateUtil.normalizeNewlines(overrideHeadersText);
            // With bit 1 set the first line is dropped: "GET / HTTP/1.1\nHost: a\n" displays as
            // "Host: a\n". A header text with no newline at all is shown unchanged.
            if ((flags & 1) != 0) {
                // Strip the first line
                final int crlf = headers.indexOf('\n');
                if (crlf != -1)
                    headers = headers.substring(crlf + 1);
            }
            textArea.setText(headers);

            return new TableColumns(textArea);
        } else {
            textArea.setText("");

            return new TableColumns(textArea);
        }
    }

    @Override
    public void clear() {
        super.clear();
        transaction = null;
    }

    @Override
    public boolean acceptsTransaction(Transaction transaction, int flags) {
        return true;
    }

    @Override
    public int getPriority() {
        return 200;
    }

    @Override
    public boolean applyChanges() {
        // A false result from the superclass aborts before anything is written to the transaction.
        if (!super.applyChanges())
            return false;

        if (transaction != null) {
            // Fetched again rather than cached, so the first line that is re-attached comes from
            // the transaction's current headers.
            final Fields fields = ViewerUtils.getHeaders(transaction, flags);
            if (fields != null) {
                if (fields instanceof HttpFields) {
                    try {
                        // On the request side the hidden first line is prepended again so the
                        // parser sees a complete block. On the response side the text was shown
                        // with its first line and is parsed as it is.
                        if ((flags & 1) != 0) {
                            final String requestHeader = ((HttpFields)fields).getFirstLine() + "\n" + textArea.getText();
                            transaction.setRequestHeader(parseHeaders(requestHeader));
                        } else {
                            final String responseHeader = textArea.getText();
                            transaction.setResponseHeader(parseHeaders(responseHeader));
                        }
                    } catch (Fields.ParseException ex) {
                        // A parse failure is reported and returns false, and the transaction's
                        // headers are left as they were.
                        CharlesContext.getInstance().error("Failed to parse headers: " + ex.getMessage());
                        return false;
                    }
                } else throw new IllegalStateException("HeadersEditor only supports HttpFields");
            }
        }

        // Also returns true when there is no transaction or no headers; writing nothing counts as
        // success.
        return true;
    }

    /**
     * Blank or whitespace-only text gives an empty HttpFields instead of calling parse, so
     * clearing the area removes all headers rather than raising a parse error.
     */
    private static HttpFields parseHeaders(final String headers) throws Fields.ParseException {
        return headers.trim().length() > 0 ? HttpFields.parse(headers) : new HttpFields();
    }

    @Override
    public void register(Refreshable listener) {
        this.listener = listener;
    }

    @Override
    public void clearAll() {
        this.listener = null;
    }

    /**
     * Runs on every document change and parses the text the same way applyChanges does.
     * listener.refresh is reached only when that parse succeeds. Any Throwable is swallowed,
     * whether from half-typed text or from a null transaction before showTransaction, so typing is
     * never interrupted.
     */
    protected void pushText() {
        final Refreshable listener = this.listener;
        if (listener != null) {
            try {
                final String text = textArea.getText();

                if ((flags & 1) != 0) {
                    final Fields fields = transaction.getRequestHeader();
                    if (fields instanceof HttpFields) {
                        final String requestHeader = ((HttpFields)fields).getFirstLine() + "\n" + text;
                        final Fields workingHeaders = parseHeaders(requestHeader);
                    } else {
                        final Fields workingHeaders = parseHeaders(text);
                    }
                } else {
                    final Fields workingHeaders = parseHeaders(text);
                }

                listener.refresh();
            } catch (Throwable t) {
                // Not a fatal error!
            }
        }
    }

    /**
     * Uses the same first-line rule as applyChanges. When the request header is not an HttpFields,
     * the text is parsed on its own.
     */
    private Fields parseText(final String text) throws Fields.ParseException {
        final Fields fields;
        if ((flags & 1) != 0) {
            if ((fields = transaction.getRequestHeader()) instanceof HttpFields) {
                final String requestHeader = ((HttpFields)fields).getFirstLine() + "\n" + text;
                return parseHeaders(requestHeader);
            } else return parseHeaders(text);
        } else return parseHeaders(text);
    }
}
