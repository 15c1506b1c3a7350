/*
 * Exposes a transaction popup menu's transaction as a TransactionHolder. It reads the menu's
 * transaction field on every getTransaction call, so it reflects the menu's current value.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.transaction.actions.TransactionHolder;
import com.xk72.charles.model.Transaction;

final class TransactionPopupSource implements TransactionHolder {
    private TransactionPopupMenu menu;

    TransactionPopupSource(TransactionPopupMenu menu) { this.menu = menu; }
    public final Transaction getTransaction() { return menu.transaction; }
}
