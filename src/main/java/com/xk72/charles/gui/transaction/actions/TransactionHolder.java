/*
 * Supplies the transaction that the view-as actions and menus act on; callers treat null as no
 * selection.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.Transaction;

public interface TransactionHolder {

  public Transaction getTransaction();

}
