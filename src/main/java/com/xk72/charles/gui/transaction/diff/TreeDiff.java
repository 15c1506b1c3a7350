package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;

/**
 * A side of the comparison of two trees made with DiffOptions.
 */
public class TreeDiff extends DiffTreeTableModel {

    private TreeDiff(TreeTableModel source, DiffNode root) {
        super(source, root);
    }

    /**
     * The two sides: the first for a, the second for b.
     */
    public static TreeDiff[] compare(TreeTableModel a, TreeTableModel b, DiffOptions options) {
        // The same alignment as createModels, with the comparator from the options.
        DiffNode[] roots = align(a, b, options.getComparator());
        return new TreeDiff[]{new TreeDiff(a, roots[0]), new TreeDiff(b, roots[1])};
    }
}
