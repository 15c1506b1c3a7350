/*
 * Shows a form-encoded request or response body as a two-column parameter table under the "Form"
 * title. isApplicable requires headers, a body and a url-encoded content type for the given
 * dataType. createViewer parses the body using the charset taken from those headers and wraps the
 * resulting table in TableColumns.
 */
package com.xk72.charles.gui.transaction.viewers.urlencoded;

import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.URLEncodedParserTableModel;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.UrlEncodedParams;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import javax.swing.JTable;

public final class URLEncodedBodyViewer extends AbstractViewer {
    private JTable table;

    @Override
    public final String getTitle() {
        return "Form";
    }

    @Override
    public final boolean isApplicable(Transaction transaction, int dataType) {
        Fields headers = ViewerUtils.getHeaders(transaction, dataType);
        return headers != null &&
                hasBody(transaction, dataType) &&
                UrlEncodedParams.isUrlEncoded(headers);
    }

    @Override
    public final TableColumns createViewer(Transaction transaction, int dataType) {
        Fields headers = ViewerUtils.getHeaders(transaction, dataType);
        // When there is no body, createViewer returns null and builds no table.
        final byte[] bodyBytes = getBody(transaction, dataType);

        if (bodyBytes != null) {
            // The bytes become a String through the platform default charset, and the charset from
            // the headers is passed to UrlEncodedParams separately.
            UrlEncodedParams params = new UrlEncodedParams(new String(bodyBytes), ContentHeaders.getCharset(headers));

            table = new MemoryJTable(new URLEncodedParserTableModel(params), "URLEncodedBodyViewer.TABLE_COLUMN_STATES") {
                @Override
                protected void layoutColumns() {
                    // The first column is packed and the second column fills the remaining width.
                    TableColumns.packColumn(this, 0, 5);
                    TableColumns.fillColumn(this, 1);
                }
            };
            // Setting the header to null means the table shows no header row.
            table.setTableHeader(null);
            TableColumns.configure(table);
            table.addMouseListener(new ColumnMouseListener(1));
            return new TableColumns(table);
        }
        return null;
    }
}
