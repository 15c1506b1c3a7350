/*
 * Sets or clears the viewer content type stored as a property on the holder's current transaction.
 * Bit 1 of mode selects the request property; otherwise the response property is used. A type that
 * differs from the stored one replaces it with a new config holding just that type.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$ViewerContentTypeConfig;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SimpleViewAsTypeAction extends AbstractAction {
    private final TransactionHolder holder;
    /**
     * Bit flags, and only bit 1 is read: mode 1 or 3 targets the request, mode 2 the response.
     */
    private final int mode;
    private final ViewerContentType contentType;

    public SimpleViewAsTypeAction(TransactionHolder holder, int mode, ViewerContentType contentType) {
        super(contentType.getDisplayName());
        this.holder = holder;
        this.mode = mode;
        this.contentType = contentType;
    }

    public void actionPerformed(ActionEvent e) {
        // The transaction is read from the holder on each call, so the action follows whatever the
        // holder currently shows; with no transaction it does nothing.
        Transaction t = holder.getTransaction();
        if (t != null) {
            TransactionViewerContentTypeManager$ViewerContentTypeConfig config;
            if ((mode & 1) != 0)
                config = (TransactionViewerContentTypeManager$ViewerContentTypeConfig) t.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
            else
                config = (TransactionViewerContentTypeManager$ViewerContentTypeConfig) t.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
            
            // selecting the type already in use clears the override
            if (config == null || config.getType() != contentType)
                config = new TransactionViewerContentTypeManager$ViewerContentTypeConfig(contentType, null, null, null);
            else
                config = null;

            // The same bit test as above decides which property is written, so the value is always
            // read from and written to the same property.
            if ((mode & 1) != 0) {
                t.putProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY", config, true);
            } else {
                t.putProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY", config, true);
            }
        }
    }
}
