/*
 * Drag-and-drop and clipboard handler that moves session transactions between navigator
 * components. On export it builds a TransactionTransferable from the finished transactions under
 * the current selection and passes it whatever the wrapped delegate copied out, or null. After a
 * move, exportDone removes each exported transaction from its source. On import, each transaction
 * in the transaction flavor is cloned into this handler's session. The component must carry a
 * navigator, because the selection is read through NavigatorBase.navigatorOf.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.ProxyEvent;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class NavigatorTransferHandler
extends TransferHandler {
    private static final Logger LOG = Logger.getLogger(NavigatorTransferHandler.class.getCanonicalName());
    /**
     * Flavor for transferring transactions; exportDone and importData both read its data as a List
     * of Transaction.
     */
    static final DataFlavor TRANSACTION_FLAVOR = new DataFlavor(Transaction.class, "Transaction");
    /**
     * Optional wrapped handler. When it is null, only the transaction flavor is exported and
     * accepted.
     */
    private final TransferHandler delegate;
    private final Session session;

    public NavigatorTransferHandler(TransferHandler transferHandler, Session session) {
        this.delegate = transferHandler;
        this.session = session;
    }

    public boolean canImport(TransferHandler.TransferSupport transferSupport) {
        // True for the transaction flavor even without a delegate; whether other flavors are
        // accepted depends on the delegate.
        return transferSupport.isDataFlavorSupported(TRANSACTION_FLAVOR) || this.delegate != null && this.delegate.canImport(transferSupport);
    }

    protected Transferable createTransferable(JComponent jComponent) {
        Transferable transferable = null;
        // The delegate copies into a throwaway local Clipboard, so its transferable can be
        // captured without touching the system clipboard.
        if (this.delegate != null && (this.delegate.getSourceActions(jComponent) & TransferHandler.COPY) != 0) {
            Clipboard clipboard = new Clipboard("dummy");
            this.delegate.exportToClipboard(jComponent, clipboard, TransferHandler.COPY);
            transferable = clipboard.getContents(null);
        }
        // The selection is read when the drag or copy starts, not when it is dropped.
        List<Transaction> list = this.selectedTransactions(jComponent);
        return new TransactionTransferable(this, transferable, list);
    }

    protected void exportDone(JComponent jComponent, Transferable transferable, int action) {
        // A move removes the exported transactions from their source once the drop finishes.
        if (action == TransferHandler.MOVE) {
            try {
                List list = (List)transferable.getTransferData(TRANSACTION_FLAVOR);
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Transaction transaction = (Transaction)iterator.next();
                    transaction.remove();
                }
            }
            catch (UnsupportedFlavorException unsupportedFlavorException) {
                // If the data cannot be read, nothing is removed and the failure is only logged.
                LOG.log(Level.WARNING, "Error exporting transaction data", unsupportedFlavorException);
            }
            catch (IOException iOException) {
                LOG.log(Level.WARNING, "Error exporting transaction data", iOException);
            }
        }
    }

    /**
     * Builds the transaction list from the selected nodes and keeps only finished transactions.
     */
    private List<Transaction> selectedTransactions(JComponent jComponent) {
        NavigatorBase navigatorBase = NavigatorBase.navigatorOf(jComponent);
        // Returns null when nothing is selected; an empty selection then exports no
        // transactions.
        List selected = navigatorBase.getSelectedItems();
        if (selected == null) {
            return new ArrayList<Transaction>();
        }
        TransactionCollector transactionCollector = new TransactionCollector();
        // Every selected item must be a ModelNode for the array copy. TransactionCollector gathers
        // the transactions for these nodes.
        transactionCollector.addNodes((ModelNode[])selected.toArray(new ModelNode[selected.size()]));
        List<Transaction> transactions = transactionCollector.getTransactions();
        Iterator<Transaction> iterator = transactions.iterator();
        while (iterator.hasNext()) {
            Transaction transaction = iterator.next();
            // Complete, exception and blocked transactions are kept. Any other status is removed
            // through the iterator, which edits the returned list in place.
            switch (transaction.getStatus()) {
                case ProxyEvent.STATUS_COMPLETE: 
                case ProxyEvent.STATUS_EXCEPTION: 
                case ProxyEvent.STATUS_BLOCKED: {
                    break;
                }
                default: {
                    iterator.remove();
                }
            }
        }
        return transactions;
    }

    public int getSourceActions(JComponent jComponent) {
        // Both copy and move are offered for any component; a move leads to the removal step in
        // exportDone.
        return TransferHandler.COPY_OR_MOVE;
    }

    public boolean importData(TransferHandler.TransferSupport transferSupport) {
        try {
            if (!transferSupport.isDataFlavorSupported(TRANSACTION_FLAVOR)) {
                return false;
            }
            List list = (List)transferSupport.getTransferable().getTransferData(TRANSACTION_FLAVOR);
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Transaction transaction;
                Transaction original = transaction = (Transaction)iterator.next();
                // The session receives the clone, not the dragged instance, which stays with its
                // source.
                transaction = (Transaction)original.clone();
                this.session.addTransaction(transaction);
            }
            // Returns true even when the list is empty.
            return true;
        }
        catch (UnsupportedFlavorException unsupportedFlavorException) {
            LOG.log(Level.WARNING, "Error importing transaction data", unsupportedFlavorException);
            // Failure to read the data is logged and reported as a refused import.
            return false;
        }
        catch (IOException iOException) {
            LOG.log(Level.WARNING, "Error importing transaction data", iOException);
            return false;
        }
    }

    private static boolean isFinished(Transaction transaction) {
        switch (transaction.getStatus()) {
            case ProxyEvent.STATUS_COMPLETE: 
            case ProxyEvent.STATUS_EXCEPTION: 
            case ProxyEvent.STATUS_BLOCKED: {
                return true;
            }
        }
        return false;
    }
}
