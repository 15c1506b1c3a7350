/*
 * Builds the overview tree for one transaction, the first node given: top rows for URL, status and
 * connection, then a Timing group and a Size group. The static helpers add, time and duration turn
 * missing values into null, and add skips null, so a row appears only when its value is known.
 * ListInfoProvider and PathInfoProvider use the same helpers.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionTimings;
import com.xk72.proxy.http.HttpFields;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.Date;

/**
 * The overview of one transaction: its request and response, its timing and its sizes.
 */
public class TransactionInfoProvider implements GeneralInfoProvider {

    public DefaultTreeTableNode createInfo(ModelNode[] nodes) {
        // Only nodes[0] is read, and it must be a Transaction or the cast throws.
        Transaction t = (Transaction) nodes[0];
        UnitFormatter f = UnitFormatter.getInstance();
        DefaultTreeTableNode root = new DefaultTreeTableNode("Overview");
        add(root, "URL", url(t));
        add(root, "Status", Transaction.getStatusText(t.getStatus()));
        // The Response Code row comes only from HTTP response headers, taken from their first
        // line.
        if (t.getResponseHeader() instanceof HttpFields)
            add(root, "Response Code", ((HttpFields) t.getResponseHeader()).getFirstLine());
        add(root, "Protocol", t.getProtocolVersion());
        add(root, "Method", t.getMethod());
        // Kept Alive is a Boolean; null means unknown, and the row is then left out.
        add(root, "Kept Alive", t.getKeptAlive() != null ? (t.getKeptAlive() ? "Yes" : "No") : null);
        add(root, "Content-Type", t.getResponseHeader() != null ? ContentHeaders.getContentType(t.getResponseHeader()) : null);
        add(root, "Client Address", address(t.getClientAddress(), t.getClientPort()));
        add(root, "Remote Address", address(t.getRemoteAddress(), t.getActualPort()));
        add(root, "Exception", t.getException() != null ? t.getException().toString() : null);

        DefaultTreeTableNode timing = new DefaultTreeTableNode("Timing");
        add(timing, "Request Start Time", time(f, t.getStartTime()));
        add(timing, "Request End Time", time(f, t.getRequestCompleteTime()));
        add(timing, "Response Start Time", time(f, t.getResponseBeginTime()));
        add(timing, "Response End Time", time(f, t.getEndTime()));
        // A null default makes an unknown duration null, so its row is skipped rather than shown
        // as zero.
        add(timing, "Duration", duration(TransactionTimings.totalDuration(t, null)));
        add(timing, "DNS", duration(t.getDnsDuration()));
        add(timing, "Connect", duration(t.getConnectDuration()));
        add(timing, "TLS Handshake", duration(t.getSslDuration()));
        add(timing, "Request", duration(TransactionTimings.requestDuration(t, null)));
        add(timing, "Latency", duration(TransactionTimings.responseDuration(t, null)));
        add(timing, "Response", duration(TransactionTimings.responseToEndDuration(t, null)));
        Long total = TransactionTimings.totalDuration(t, null);
        // Speed is shown only for a positive total, so there is no division by zero.
        if (total != null && total > 0)
            add(timing, "Speed", f.formatSpeed(t.getTotalSize(), total));
        root.add(timing);

        DefaultTreeTableNode size = new DefaultTreeTableNode("Size");
        add(size, "Request", f.formatBytesDetailed(t.getTotalRequestSize()));
        add(size, "Response", f.formatBytesDetailed(t.getTotalResponseSize()));
        add(size, "Request Header", f.formatBytesDetailed(t.getRequestHeaderSize()));
        add(size, "Response Header", f.formatBytesDetailed(t.getResponseHeaderSize()));
        add(size, "Request Body", f.formatBytesDetailed(t.getRequestSize()));
        add(size, "Response Body", f.formatBytesDetailed(t.getResponseSize()));
        // The uncompressed row appears only when the decoded total differs from the transferred
        // total, and it shows the decoded body size.
        if (t.getTotalDecodedResponseSize() != t.getTotalResponseSize())
            add(size, "Response Body Uncompressed", f.formatBytesDetailed(t.getDecodedResponseSize()));
        root.add(size);
        return root;
    }

    /**
     * Null values add no row, so callers can pass values that may be missing directly.
     */
    static void add(DefaultTreeTableNode parent, String name, Object value) {
        if (value != null)
            parent.add(new DefaultTreeTableNode(name, value));
    }

    static String time(UnitFormatter f, Date time) {
        return time != null ? f.formatDateTime(time) : null;
    }

    static String duration(Long millis) {
        return millis != null ? UnitFormatter.formatDurationDetailed(millis) : null;
    }

    private static String url(Transaction t) {
        try {
            return t.toURL().toExternalForm();
        } catch (MalformedURLException e) {
            // Falls back to the transaction's own string when no URL can be built.
            return t.toString();
        }
    }

    private static String address(InetAddress address, int port) {
        return address != null ? address.getHostAddress() + (port > 0 ? ":" + port : "") : null;
    }
}
