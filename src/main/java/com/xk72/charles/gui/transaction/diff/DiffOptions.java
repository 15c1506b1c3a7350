package com.xk72.charles.gui.transaction.diff;

import java.util.Comparator;

/**
 * How two trees are compared: which nodes count as the same.
 */
public class DiffOptions {
    /**
     * One comparator, shared by every comparison made with these options.
     */
    private final Comparator<Object> comparator = new DiffNodeComparator();

    public Comparator<Object> getComparator() {
        return comparator;
    }
}
