/*
 * Builds the context menu for one transaction shown in a viewer. prepare runs with the mouse event
 * and adds a Base 64 decode item when text is selected in the clicked text component. It then adds
 * the transaction actions, with Interrupt and Terminate only while the transaction is still
 * running. Last, it hands on to the parent class for the common node items.
 */
package com.xk72.charles.gui.transaction.popups;

import com.xk72.charles.gui.session.popups.AbstractModelNodePopupMenu;
import com.xk72.charles.gui.transaction.actions.Base64DecodeAction;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction$CurlCommand;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction$Response;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.gui.transaction.actions.InterruptAction;
import com.xk72.charles.gui.transaction.actions.SaveBodyAction;
import com.xk72.charles.gui.transaction.actions.TerminateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;

import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

/**
 * Context menu inside a transaction viewer: the transaction's own items, Base 64 decoding of the
 * selected text when the click was in a text component, then the common node items.
 */
public class TransactionViewerPopupMenu extends AbstractModelNodePopupMenu {
    protected final Transaction transaction;

    public TransactionViewerPopupMenu(Transaction transaction) {
        // The transaction is the only node given to the parent menu; the other three arguments are
        // null.
        super(new ModelNode[]{transaction}, null, null, null);
        this.transaction = transaction;
    }

    @Override
    protected void prepare(MouseEvent e) {
        if (e.getSource() instanceof JTextComponent) {
            final JTextComponent text = (JTextComponent) e.getSource();
            // Decoding is offered only for a non-empty selection; equal start and end means there
            // is just a caret.
            if (text.getSelectionStart() != text.getSelectionEnd()) {
                add(new Base64DecodeAction(text) {
                    @Override
                    protected String getBody() {
                        return text.getSelectedText();
                    }
                });
                addSeparator();
            }
        }
        add(new CopyURLAction(transaction));
        add(new CopyToClipboardAction$CurlCommand(transaction));
        add(new CopyToClipboardAction$Response(transaction));
        add(new SaveBodyAction.Request(transaction));
        add(new SaveBodyAction.Response(transaction));
        add(new EditAction(transaction));
        // Interrupt and Terminate are added only while the status is below STATUS_COMPLETE.
        if (transaction.getStatus() < ProxyEvent.STATUS_COMPLETE) {
            add(new InterruptAction(transaction));
            add(new TerminateAction(transaction));
        }
        addSeparator();
        // The parent's common items come last, after the separator.
        super.prepare(e);
    }
}
