/*
 * Makes the Set-Cookie table from SetCookieViewer editable and writes the edited cookie list back
 * into the transaction's headers. showTransaction records the transaction and flags and resets
 * cookiesChanged, then lets the superclass build the table. The superclass calls createTreeTable,
 * which keeps the cookie list and wraps it in a CookieTreeTableModel. applyChanges rewrites the
 * Set-Cookie fields from that list only when cookiesChanged has been set to true since the last
 * show.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.gen.SetCookieViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.cookies.SetCookie;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import java.awt.Color;
import java.awt.Container;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public final class CookieTextEditor extends SetCookieViewer {

    private Transaction transaction;
    private int flags;

    /**
     * Package-private, so other classes of the package can set it. It is reset to false on every
     * showTransaction.
     */
    boolean cookiesChanged;

    private List<SetCookie> cookies;

    @Override
    public TableColumns showTransaction(Transaction transaction, int flags) {
        this.transaction = transaction;
        this.flags = flags;

        cookiesChanged = false;

        return super.showTransaction(transaction, flags);
    }

    @Override
    protected TreeTableModel createTreeTable(List<SetCookie> cookies) {
        // This is the list that applyChanges formats back into headers, so it must be the list the
        // model edits.
        this.cookies = cookies;
        return new CookieTreeTableModel(this, cookies);
    }

    @Override
    protected void configureTable(JTreeTable treeTable) {
        JTextField editor = new JTextField();
        editor.setBorder(new LineBorder(Color.black));
        editor.setHorizontalAlignment(JTextField.CENTER);
        editor.setOpaque(true);
        // The tree column gets a centered, black-bordered text field as its editor. Every other
        // column uses TextCellEditor.
        treeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(editor));
        treeTable.setDefaultEditor(Object.class, new TextCellEditor());

        treeTable.addMouseListener(new SetCookiePopupListener(this, treeTable));

        TableColumns.configureEditing(treeTable);
        TableColumns.configureColumns(treeTable);
    }

    @Override
    public boolean applyChanges() {
        if (!super.applyChanges())
            return false;

        // Ends any cell still being edited before the cookie list is read, so a value still in its
        // editor is not left out.
        TableColumns.stopEditing((Container)treeTable);

        if (transaction != null) {
            if (cookiesChanged) {
                final Fields fields = ViewerUtils.getHeaders(transaction, flags);
                if (fields != null) {
                    if (fields instanceof HttpFields) {
                        // All existing Set-Cookie fields are removed and one is added per cookie
                        // in list order. An empty list therefore leaves no Set-Cookie field.
                        fields.removeField("Set-Cookie");

                        for (SetCookie cookie : cookies) {
                            fields.addField("Set-Cookie", SetCookie.format(cookie));
                        }
                    } else throw new IllegalStateException("SetCookieEditor only supports HttpFields");
                }
            }
        }

        return true;
    }
}
