/*
 * Lists the sort orders offered for model nodes, pairing a display name with a comparator that is
 * built once per constant. The name and start-time orders use their comparators directly; every
 * other order wraps its comparator in ReversedComparator.
 */
package com.xk72.charles.model;

import java.util.Comparator;

public enum ModelNodeComparator {

    STRING("Name", NodeNameComparator.INSTANCE),
    /**
     * This is the same comparator type that ModelNode.sortChildren applies.
     */
    START_TIME("Start Time", new EarliestStartTimeComparator()),
    END_TIME("End Time", new ReversedComparator<ModelNode>(new LatestTimeComparator())),
    REQUEST_SIZE("Request Size", new ReversedComparator<ModelNode>(new RequestSizeComparator())),
    RESPONSE_SIZE("Response Size", new ReversedComparator<ModelNode>(new ResponseSizeComparator())),
    SIZE("Size", new ReversedComparator<ModelNode>(new TotalSizeComparator())),
    DURATION("Duration", new ReversedComparator<ModelNode>(new DurationComparator()));
    private final String name;
    private final Comparator<ModelNode> comparator;

    ModelNodeComparator(String name, Comparator<ModelNode> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    public final String getName() {
        return name;
    }

    public final Comparator<ModelNode> getComparator() {
        return comparator;
    }
}
