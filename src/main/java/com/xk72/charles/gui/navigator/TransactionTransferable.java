/*
 * Wraps the rows of a navigator drag or copy as a Transferable. It offers the transactions under
 * the navigator's transaction flavor and passes every other flavor on to the delegate that the
 * handler exported. The transaction flavor is always listed first and is always answered from the
 * stored list. When the delegate is null, that is the only flavor on offer, and any other request
 * fails.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.model.Transaction;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dragged or copied navigator rows: the transactions, plus whatever the navigator's own handler
 * exported (may be null).
 */
final class TransactionTransferable
implements Transferable {
    private final Transferable delegate;
    private final List<Transaction> transactions;

    /**
     * The handler argument is not kept; only the delegate and the transaction list are stored, as
     * given.
     */
    TransactionTransferable(NavigatorTransferHandler handler, Transferable delegate, List<Transaction> transactions) {
        this.delegate = delegate;
        this.transactions = transactions;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        List<DataFlavor> flavors = new ArrayList<DataFlavor>();
        flavors.add(NavigatorTransferHandler.TRANSACTION_FLAVOR);
        if (this.delegate != null) {
            flavors.addAll(Arrays.asList(this.delegate.getTransferDataFlavors()));
        }
        return flavors.toArray(new DataFlavor[flavors.size()]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Any flavor the delegate supports also counts, while a null delegate adds none.
        return NavigatorTransferHandler.TRANSACTION_FLAVOR.equals(flavor) || this.delegate != null && this.delegate.isDataFlavorSupported(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (NavigatorTransferHandler.TRANSACTION_FLAVOR.equals(flavor)) {
            return this.transactions;
        }
        // With no delegate, any flavor other than the transaction one is unsupported, as the
        // Transferable contract requires.
        if (this.delegate == null) {
            throw new UnsupportedFlavorException(flavor);
        }
        return this.delegate.getTransferData(flavor);
    }
}
