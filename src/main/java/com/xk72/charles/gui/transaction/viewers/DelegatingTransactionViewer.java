/*
 * Wraps another transaction viewer and passes every viewer call straight to it, except the index,
 * which the wrapper holds itself. The request and response binder calls are passed on only when
 * the wrapped viewer is also a binder and are dropped otherwise, so any viewer can stand where a
 * binder is expected.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

public final class DelegatingTransactionViewer implements TransactionViewer, TransactionViewerBinder {
    private final TransactionViewer delegate;
    /**
     * Index given at construction. getIndex returns it without asking the delegate, so two
     * wrappers around the same viewer can report different indices.
     */
    private final int index;

    public DelegatingTransactionViewer(TransactionViewer transactionViewer, int i) {
        this.delegate = transactionViewer;
        this.index = i;
    }

    @Override
    public final ViewerContentType getContentType() {
        return delegate.getContentType();
    }

    @Override
    public final void addViewerMouseListener(MouseListener mouseListener) {
        delegate.addViewerMouseListener(mouseListener);
    }

    @Override
    public final TransactionViewerPopupMenu createPopupMenu(Transaction transaction) {
        return delegate.createPopupMenu(transaction);
    }

    @Override
    public final boolean accepts(Transaction transaction, int i) {
        return delegate.accepts(transaction, i);
    }

    @Override
    public final Integer findHit(ModelNodeHit modelNodeHit) {
        return delegate.findHit(modelNodeHit);
    }

    @Override
    public final void clear() {
        delegate.clear();
    }

    @Override
    public final JComponent getComponent() {
        return delegate.getComponent();
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final String getViewerName() {
        return delegate.getViewerName();
    }

    @Override
    public final int getPriority() {
        return delegate.getPriority();
    }

    @Override
    public final void view(Transaction transaction, int i) {
        delegate.view(transaction, i);
    }

    @Override
    public final void showHit(ModelNodeHit modelNodeHit) {
        delegate.showHit(modelNodeHit);
    }

    @Override
    public final void showResponse(Transaction transaction) {
        // A delegate that is not a binder receives nothing here: the call does nothing at all
        // rather than failing on the cast.
        if (delegate instanceof TransactionViewerBinder) {
            TransactionViewerBinder transactionViewerBinder = (TransactionViewerBinder) delegate;
            transactionViewerBinder.showResponse(transaction);
        }
    }

    @Override
    public final void showRequest(Transaction transaction) {
        // Same guard as showResponse, so showing a request on a viewer that is not a binder is
        // also a no-op.
        if (delegate instanceof TransactionViewerBinder) {
            TransactionViewerBinder transactionViewerBinder = (TransactionViewerBinder) delegate;
            transactionViewerBinder.showRequest(transaction);
        }
    }

    @Override
    public final boolean isAvailable() {
        return delegate.isAvailable();
    }
}
