/*
 * Shows the query part of the transaction's file, meaning everything after the first '?', as a
 * two-column parameter table under the "Query String" title. Because the data comes from the file
 * and not the body, isApplicable ignores dataType. The headers for that dataType still supply the
 * charset used for decoding.
 */
package com.xk72.charles.gui.transaction.viewers.urlencoded;

import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.URLEncodedParserTableModel;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractViewer;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.UrlEncodedParams;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import javax.swing.JTable;

/** A viewer to present the query string of a transaction's URL */
public final class URLEncodedQueryViewer extends AbstractViewer {
    private JTable table;

    @Override
    public final String getTitle() {
        return "Query String";
    }

    @Override
    public final int getDefaultColumn() {
        return 4;
    }

    @Override
    public final int getPreferredWidth() {
        return 90;
    }

    @Override
    public final boolean isApplicable(Transaction transaction, int dataType) {
        // A file such as "/a?" still qualifies, and it yields an empty query string.
        return transaction.getFile() != null && transaction.getFile().indexOf('?') != -1;
    }

    @Override
    public final TableColumns createViewer(Transaction transaction, int dataType) {
        // Repeats the check so that a direct call without isApplicable returns null instead of
        // building a table from a missing query.
        if (transaction.getFile() == null || transaction.getFile().indexOf('?') == -1) {
            return null;
        }

        String file = transaction.getFile();
        // Only the first '?' splits the string. For example, "/a?x=1&y=2" has '?' at 2, so the
        // query starts at 3 and gives "x=1&y=2"; any later '?' stays in the query.
        int queryIndex = file.indexOf('?') + 1;
        String queryString = file.substring(queryIndex);
        Fields headers = getHeaders(transaction, dataType);
        UrlEncodedParams params = new UrlEncodedParams(queryString, ContentHeaders.getCharset(headers));

        table = new MemoryJTable(new URLEncodedParserTableModel(params), "URLEncodedQueryViewer.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                // The first column is packed and the second column fills the rest.
                TableColumns.packColumn(this, 0, 5);
                TableColumns.fillColumn(this, 1);
                super.doLayout();
            }
        };
        TableColumns.configure(table);
        table.setTableHeader(null);
        table.addMouseListener(new ColumnMouseListener(1));

        return new TableColumns(table);
    }
}
