package com.xk72.charles.publish;

import com.xk72.charles.model.Transaction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.egit.github.core.GistFile;

final class GistFileBuilder {
    final List<Transaction> transactions;

    /**
     * Sorted, so a description naming several hosts lists them alphabetically, and repeated hosts
     * collapse into one entry.
     */
    final SortedSet<String> hosts = new TreeSet<>();

    public GistFileBuilder(List<Transaction> transactions) {
        this.transactions = transactions;

        for (Transaction transaction : transactions) {
            hosts.add(formatHost(transaction));
        }
    }

    private static String formatHost(Transaction transaction) {
        StringBuffer sb = new StringBuffer();
        if (transaction.getProtocol() != null) {
            sb.append(transaction.getProtocol());
            sb.append("://");
        }
        sb.append(transaction.getHost());
        if (transaction.getPort() != -1) {
            sb.append(":");
            sb.append(transaction.getPort());
        }
        return sb.toString();
    }

    /**
     * True when there is only one transaction or every transaction has the same host string; in
     * that case each file is named by the request path alone rather than by the full transaction
     * text.
     */
    private boolean hasSingleSubject() {
        return (transactions.size() == 1) || (hosts.size() == 1);
    }

    public final String describe() {
        if (transactions.size() == 1) {
            final Transaction transaction = transactions.get(0);
            return "Transaction to " + transaction.toString();
        } else {
            StringBuilder sb = new StringBuilder(transactions.size() + " transactions to ");
            appendHostList(sb, hosts);
            return sb.toString();
        }
    }

    private static void appendHostList(StringBuilder sb, SortedSet<String> hosts) {
        if (hosts.size() == 1) {
            sb.append(hosts.first());
            return;
        }

        Iterator<String> iterator = hosts.iterator();
        while (iterator.hasNext()) {
            final String host = iterator.next();
            if (iterator.hasNext()) {
                sb.append(host).append(',').append(' ');
            } else {
                // Drops the ", " left after the previous host so that the last host is joined with
                // "and": hosts a, b, c give "a, b and c", and hosts a, b give "a and b".
                sb.setLength(sb.length() - 2);
                sb.append(" and ").append(host);
            }
        }
    }

    Map<String, GistFile> buildFiles() {
        Map<String, GistFile> gistFiles = new HashMap<>();

        int transactionCounter = 0;
        for (Transaction transaction : transactions) {
            // A three-digit counter starting at one (001, 002, ...), so the names sort in
            // transaction order.
            String prefix = String.format("%03d", ++transactionCounter);

            String file = hasSingleSubject() ? transaction.getFile() : transaction.toString();
            // Slashes become backslashes so the path adds no '/' to the file name; a path
            // /api/items gives "001 - \api\items".
            prefix = String.format("%s - %s", prefix, file.replace('/', '\\'));

            // The numbered prefix keeps the keys distinct even when two transactions share a path,
            // so no entry in the map replaces an earlier one.
            gistFiles.put(prefix + " - request.http", new GistFile().setContent(GistPublisher.combineHeadersAndBody(transaction.getRequestHeader(), transaction.getDecodedRequestBodyAsString())));
            gistFiles.put(prefix + " - response.http", new GistFile().setContent(GistPublisher.combineHeadersAndBody(transaction.getResponseHeader(), transaction.getDecodedResponseBodyAsString())));
        }

        return gistFiles;
    }
}
