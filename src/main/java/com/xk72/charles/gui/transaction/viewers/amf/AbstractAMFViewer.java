/*
 * Fixes the content type of AMF viewers to AMF and accepts a side only when its MIME type equals
 * application/x-amf and it has a body. Subclasses supply the view through buildView, to which the
 * final createView forwards.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.BaseViewer;
import com.xk72.charles.model.Transaction;

/**
 * Base of the viewers of AMF bodies (Content-Type application/x-amf).
 */
public abstract class AbstractAMFViewer extends BaseViewer {

    @Override
    public final TransactionViewer.ViewerContentType getContentType() {
        return TransactionViewer.ViewerContentType.AMF;
    }

    @Override
    public boolean accepts(Transaction transaction, int i) {
        return "application/x-amf".equals(getMimeType(transaction, i)) && hasBody(transaction, i);
    }

    @Override
    protected final TableColumns createView(Transaction transaction, int i) {
        return buildView(transaction, i);
    }

    public abstract TableColumns buildView(Transaction transaction, int i);
}
