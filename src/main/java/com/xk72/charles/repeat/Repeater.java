/*
 * Replays captured transactions once each, in parallel, through the replay methods inherited from
 * TransactionReplayer. The transactions come from a list, from a single transaction, or from model
 * nodes sorted by start time. execute submits each one to a thread pool as a
 * TransactionRepeatTask, which calls replayTransaction to choose HTTP or HTTPS from the protocol.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.util.ProtocolUtil;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Repeater extends TransactionReplayer {
    private static int MAX_THREADS = 4;

    protected final List<Transaction> transactions;

    public Repeater(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    public Repeater(Transaction transaction) {
        this(Collections.singletonList(transaction));
    }

    public Repeater(ModelNode[] nodes) {
        List<Transaction> transactions;
        final TransactionCollector tc = new TransactionCollector();
        tc.addNodes(nodes);

        transactions = tc.getTransactions();
        Collections.sort(transactions, new StartTimeComparator());

        this.transactions = transactions;
    }

    public void execute() {
        if (transactions.isEmpty()) {
            return;
        }

        // The pool size is the smaller of 4 and the number of transactions: 2 transactions get 2
        // threads and 10 share 4, so replays may finish in any order.
        final ExecutorService executor = Executors.newFixedThreadPool(Math.min(MAX_THREADS, transactions.size()));
        try {
            // Only a lone transaction asks for its replay to be marked with the Select property.
            final boolean singleTransaction = transactions.size() == 1;
            for (Transaction transaction : transactions) {
                submitTransaction(executor, transaction, singleTransaction);
            }
        } finally {
            executor.shutdown();
        }
    }

    private void submitTransaction(ExecutorService executor, Transaction transaction, boolean select) {
        executor.execute(new TransactionRepeatTask(this, transaction, select));
    }

    protected final ProxyEvent replayTransaction(Transaction transaction, boolean select) throws ProxyException, IOException {
        // Protocols that ProtocolUtil reports as secure are replayed over SSL; a null protocol
        // falls back to plain HTTP.
        if (transaction.getProtocol() != null && ProtocolUtil.isSecure(transaction.getProtocol())) {
            return replayHttps(transaction, select);
        } else {
            return replayHttp(transaction, select);
        }
    }
}
