/*
 * Adds the transaction's own items ahead of the common ones: copying it as a curl command or its
 * response, saving the request or response body, view-as-type menus for both bodies, and editing.
 * Interrupt and terminate are also added while the transaction runs. A separator then divides
 * these from the inherited items.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.HostFilter;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction$CurlCommand;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction$Response;
import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.gui.transaction.actions.InterruptAction;
import com.xk72.charles.gui.transaction.actions.SaveBodyAction;
import com.xk72.charles.gui.transaction.actions.TerminateAction;
import com.xk72.charles.gui.transaction.actions.ViewAsTypeMenu;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;

import java.awt.event.MouseEvent;

/**
 * Context menu for a transaction: copying and saving it, viewing its bodies as a type, editing it
 * and cancelling or terminating it while it runs, then the common items.
 */
public class TransactionPopupMenu extends AbstractModelNodePopupMenu {
    final Transaction transaction;

    public TransactionPopupMenu(Transaction transaction, NavigatorBase<ModelNode> navigator, HostFilter focusManager, AdvancedFindDialog findDialog) {
        super(new ModelNode[]{transaction}, navigator, focusManager, findDialog);
        this.transaction = transaction;
    }

    protected void prepare(MouseEvent e) {
        add(new CopyToClipboardAction$CurlCommand(transaction));
        add(new CopyToClipboardAction$Response(transaction));
        add(new SaveBodyAction.Request(transaction));
        add(new SaveBodyAction.Response(transaction));
        // One source object is shared by the request and response view-as-type menus.
        TransactionPopupSource source = new TransactionPopupSource(this);
        add(ViewAsTypeMenu.createRequestMenu(source));
        add(ViewAsTypeMenu.createResponseMenu(source));
        add(new EditAction(transaction));
        // Interrupt and Terminate are added only while the status is below STATUS_COMPLETE.
        if (transaction.getStatus() < ProxyEvent.STATUS_COMPLETE) {
            add(new InterruptAction(transaction));
            add(new TerminateAction(transaction));
        }
        // Divides these transaction items from the common items that super.prepare adds after
        // them.
        addSeparator();
        super.prepare(e);
    }
}
