/*
 * Builds an overview tree of counts, timings and sizes over every transaction under the given
 * nodes. createInfo adds the heading rows from addHeading, which subclasses fill, and then
 * aggregates the nodes with TransactionAggregate. The totals become rows, plus Timing and Size
 * groups when there is at least one transaction. Rows go through TransactionInfoProvider.add, so
 * null values add no row.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.transaction.lib.TransactionAggregate;
import com.xk72.charles.model.ModelNode;

/**
 * The overview of the transactions under some nodes: how many and how they ended, their timing
 * and their sizes.
 */
public class ListInfoProvider implements GeneralInfoProvider {

    public DefaultTreeTableNode createInfo(ModelNode[] nodes) {
        DefaultTreeTableNode root = new DefaultTreeTableNode("Overview");
        // Heading rows are added first so they appear above the statistics.
        addHeading(root, nodes);
        addStatistics(root, new TransactionAggregate(nodes));
        return root;
    }

    /**
     * Rows about the nodes themselves, ahead of the statistics.
     */
    protected void addHeading(DefaultTreeTableNode root, ModelNode[] nodes) {
    }

    private static void addStatistics(DefaultTreeTableNode root, TransactionAggregate a) {
        UnitFormatter f = UnitFormatter.getInstance();
        int count = a.getTransactionCount();
        // Only completed and failed transactions form the divisor for the average duration and
        // latency. For example, 3 successes and 1 failure with a total duration of 800 ms give an
        // average of 200 ms.
        int timed = a.getSuccessCount() + a.getFailedCount();
        TransactionInfoProvider.add(root, "Requests", f.formatNumber(count));
        TransactionInfoProvider.add(root, "Completed", f.formatNumber(a.getSuccessCount()));
        TransactionInfoProvider.add(root, "Incomplete", f.formatNumber(a.getPendingCount()));
        // Failed counts both failed and aborted transactions.
        TransactionInfoProvider.add(root, "Failed", f.formatNumber(a.getFailedCount() + a.getAbortedCount()));
        TransactionInfoProvider.add(root, "DNS Lookups", f.formatNumber(a.getDnsCount()));
        TransactionInfoProvider.add(root, "Connects", f.formatNumber(a.getConnectCount()));
        TransactionInfoProvider.add(root, "TLS Handshakes", f.formatNumber(a.getSslCount()));
        // With no transactions only the zero counts appear; returning here also keeps the Size
        // group from dividing by a count of zero.
        if (count == 0)
            return;

        DefaultTreeTableNode timing = new DefaultTreeTableNode("Timing");
        TransactionInfoProvider.add(timing, "Start", TransactionInfoProvider.time(f, a.getFirstStartTime()));
        TransactionInfoProvider.add(timing, "End", TransactionInfoProvider.time(f, a.getLastEndTime()));
        if (a.getFirstStartTime() != null && a.getLastEndTime() != null) {
            // The span runs from the earliest start to the latest end, so a first start at 1000 ms
            // and a last end at 3500 ms give 2500 ms.
            long span = a.getLastEndTime().getTime() - a.getFirstStartTime().getTime();
            TransactionInfoProvider.add(timing, "Timespan", UnitFormatter.formatDurationDetailed(span));
            // Requests per second is shown only for a positive span, so the count is never divided
            // by zero.
            if (span > 0)
                TransactionInfoProvider.add(timing, "Requests / sec", f.formatCountPerSecond(count, span));
        }
        if (timed > 0) {
            // The minimum comes from successful durations only, while the maximum covers all.
            // Averages use integer division of milliseconds.
            addRange(timing, "Duration", a.getMinSuccessDuration(), a.getMaxDuration(), a.getTotalDuration() / timed);
            addRange(timing, "Latency", a.getMinLatency(), a.getMaxLatency(), a.getTotalLatency() / timed);
        }
        // Each phase is averaged only over the transactions that had it, so DNS time is divided by
        // the DNS lookup count and not by the request count.
        if (a.getDnsCount() > 0)
            addRange(timing, "DNS", a.getMinDnsDuration(), a.getMaxDnsDuration(), a.getTotalDnsDuration() / a.getDnsCount());
        if (a.getConnectCount() > 0)
            addRange(timing, "Connect", a.getMinConnectDuration(), a.getMaxConnectDuration(), a.getTotalConnectDuration() / a.getConnectCount());
        if (a.getSslCount() > 0)
            addRange(timing, "TLS Handshake", a.getMinSslDuration(), a.getMaxSslDuration(), a.getTotalSslDuration() / a.getSslCount());
        // Speed uses the combined request and response bytes over the total duration, and only
        // when that duration is positive.
        if (a.getTotalDuration() > 0)
            TransactionInfoProvider.add(timing, "Speed", f.formatSpeed(a.getTotalRequestSize() + a.getTotalResponseSize(), a.getTotalDuration()));
        root.add(timing);

        DefaultTreeTableNode size = new DefaultTreeTableNode("Size");
        TransactionInfoProvider.add(size, "Requests", f.formatBytesDetailed(a.getTotalRequestSize()));
        TransactionInfoProvider.add(size, "Responses", f.formatBytesDetailed(a.getTotalResponseSize()));
        TransactionInfoProvider.add(size, "Combined", f.formatBytesDetailed(a.getTotalRequestSize() + a.getTotalResponseSize()));
        // Integer division: 1000 request bytes over 3 transactions gives 333.
        TransactionInfoProvider.add(size, "Request Average", f.formatBytes(a.getTotalRequestSize() / count));
        TransactionInfoProvider.add(size, "Response Average", f.formatBytes(a.getTotalResponseSize() / count));
        root.add(size);
    }

    /**
     * A group with the minimum (when one was recorded), maximum and average duration.
     */
    private static void addRange(DefaultTreeTableNode parent, String name, long min, long max, long average) {
        // The group's own value is the average, so it can be read without expanding the group.
        DefaultTreeTableNode node = new DefaultTreeTableNode(name, UnitFormatter.formatDurationDetailed(average));
        // Long.MAX_VALUE marks that no minimum was recorded, and then the Min row is left out.
        if (min != Long.MAX_VALUE)
            TransactionInfoProvider.add(node, "Min", UnitFormatter.formatDurationDetailed(min));
        TransactionInfoProvider.add(node, "Max", UnitFormatter.formatDurationDetailed(max));
        TransactionInfoProvider.add(node, "Average", UnitFormatter.formatDurationDetailed(average));
        parent.add(node);
    }
}
