/*
 * Shows a transaction's headers and body as one editable text and splits the edited text back into
 * headers and body. showTransaction stores the transaction and flags, then joins the normalized
 * header text with the decoded body. applyChanges splits the text at the first blank line and
 * parses the header part. For requests it also sets method, file, protocol version, host and port
 * from those headers. A parse, tokenizing or port-number failure reports an error and returns
 * false before the body is set.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.transaction.viewers.lib.BaseViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.TemplateUtil;

import java.awt.event.MouseListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JTextArea;

public final class FormDataEditor extends BaseViewer {

    private final JTextArea textArea;

    private Transaction transaction;
    private int flags;

    public FormDataEditor() {
        this.textArea = new ScrollControlledTextArea();
        textArea.setEditable(true);
        FontUtils.applyFont(textArea);
    }

    @Override
    public String getTitle() {
        return "Raw";
    }

    @Override
    public boolean acceptsTransaction(Transaction transaction, int flags) {
        return true;
    }

    @Override
    public TableColumns showTransaction(final Transaction transaction, final int flags) {
        this.transaction = transaction;
        this.flags = flags;

        // May be null; then only the body is shown, and applyChanges treats the whole text as
        // body.
        final Fields fields = ViewerUtils.getHeaders(transaction, flags);

        final String headers;
        if (fields != null) {
            final String overrideHeadersText = fields.toString();
            headers = TemplateUtil.normalizeNewlines(overrideHeadersText);
        } else headers = "";

        final byte[] content = getBody(transaction, flags);
        final String text;
        if (content != null)
            text = ContentHeaders.bodyToString(fields, content);
        else text = "";

        UserInterfaceConfiguration userInterfaceConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
        // Line wrapping is re-read from the user configuration on every show.
        textArea.setLineWrap(userInterfaceConfiguration.isLineWrap());

        // Nothing is inserted between headers and body, so applyChanges finds the boundary only
        // from a "\n\n" already present in the text.
        textArea.setText(headers + text);

        return new TableColumns(textArea);
    }

    @Override
    public void attachMouseListener(final MouseListener l) {
        textArea.addMouseListener(l);
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean applyChanges() {
        if (!super.applyChanges())
            return false;

        if (transaction != null) {
            final String allText = textArea.getText();

            final String headers;
            String content;

            // The text is split only when the transaction has headers. Example: "GET /a
            // HTTP/1.1\nHost: x\n\nbody" has "\n\n" at index 23, giving headers "GET /a
            // HTTP/1.1\nHost: x" and content "body".
            final int delim = ViewerUtils.getHeaders(transaction, flags) != null ? allText.indexOf("\n\n") : -1;
            if (delim != -1) {
                headers = allText.substring(0, delim);
                content = allText.substring(delim + 2);
            } else {
                headers = "";
                content = allText;
            }

            final Fields fields = ViewerUtils.getHeaders(transaction, flags);
            if (fields != null) {
                if (fields instanceof HttpFields) {
                    try {
                        final Fields tempHeaders;
                        // If the parsed headers have no first line, the split is dropped and the
                        // whole text becomes the body. The parsed fields are still used below.
                        if (headers.trim().length() > 0) {
                            tempHeaders = HttpFields.parse(headers);
                            // Bad start line - consider the whole thing as one body
                            if (((HttpFields)tempHeaders).getFirstLine() == null)
                                content = allText;
                        } else tempHeaders = new HttpFields();

                        // The request first line must hold three whitespace-separated tokens:
                        // method, file and protocol version. With fewer, nextToken throws
                        // NoSuchElementException, which is caught below; any extra tokens are
                        // ignored.
                        if ((flags & 1) != 0) {
                            final String firstLine = ((HttpFields)tempHeaders).getFirstLine();
                            if (firstLine == null)
                                throw new NoSuchElementException("Invalid first line");

                            final StringTokenizer tk = new StringTokenizer(firstLine);
                            transaction.setMethod(tk.nextToken());
                            transaction.setFile(tk.nextToken());
                            transaction.setProtocolVersion(tk.nextToken());

                            final String hostHeader = tempHeaders.get("Host");
                            if (hostHeader != null) {
                                // The last colon is taken as the port separator only when it comes
                                // after the last ']'. "[::1]" stays whole with port -1,
                                // "[::1]:8080" gives host "[::1]" and port 8080, and "a:80" gives
                                // port 80. A non-numeric port throws NumberFormatException, which
                                // is caught below.
                                final int colon = hostHeader.lastIndexOf(':');
                                if (colon != -1 && colon > hostHeader.lastIndexOf(']')) {
                                    transaction.setHost(hostHeader.substring(0, colon));
                                    transaction.setPort(Integer.parseInt(hostHeader.substring(colon + 1)));
                                } else {
                                    transaction.setHost(hostHeader);
                                    transaction.setPort(-1);
                                }
                            }

                            // The parsed fields replace the request header only after the first
                            // line and Host values have been applied without error.
                            transaction.setRequestHeader(tempHeaders);
                        } else {
                            transaction.setResponseHeader(tempHeaders);
                        }
                    } catch (Fields.ParseException ex) {
                        CharlesContext.getInstance().error("Failed to parser headers: " + ex.getMessage());
                        return false;
                    } catch (NoSuchElementException ex) {
                        CharlesContext.getInstance().error("Failed to parser headers: " + ex.getMessage());
                        return false;
                    } catch (NumberFormatException ex) {
                        CharlesContext.getInstance().error("Failed to parser headers: " + ex.getMessage());
                        return false;
                    }
                } else throw new IllegalStateException("HeadersEditor only supports HttpFields");
            }

            // Reached only when header handling succeeded or there were no headers.
            setBody(transaction, flags, content);
        }

        return true;
    }
}
