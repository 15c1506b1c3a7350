/*
 * Builds two aligned trees from two TreeTableModels. align makes the two roots, and pair recurses
 * from them. At each level pair builds a longest-common-subsequence table over the children, using
 * the comparator to decide identity, then walks it. Matches are paired and compared further down;
 * an unmatched child becomes ONLY on its own side and a MISSING placeholder subtree on the other.
 * Each side is a read-only model whose column 0 is the DiffNode and whose other columns come from
 * the source node. The states are fixed once built, and listeners are ignored.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * One side of a comparison of two trees. The children of nodes that match are paired (by their
 * longest common sequence); a node on one side only has an empty placeholder on the other, so
 * that the two trees have the same shape and their rows line up.
 */
public class DiffTreeTableModel implements TreeTableModel {

    public static final int SAME = 0;
    public static final int CHANGED = 1;
    /**
     * On this side only.
     */
    public static final int ONLY = 2;
    /**
     * On the other side only: a placeholder here.
     */
    public static final int MISSING = 3;

    private final TreeTableModel source;
    private final DiffNode root;

    /**
     * Protected so that TreeDiff can wrap the roots that align produces.
     */
    protected DiffTreeTableModel(TreeTableModel source, DiffNode root) {
        this.source = source;
        this.root = root;
    }

    public static DiffTreeTableModel[] createModels(TreeTableModel left, TreeTableModel right, Comparator<Object> comparator) {
        DiffNode[] roots = align(left, right, comparator);
        return new DiffTreeTableModel[]{new DiffTreeTableModel(left, roots[0]), new DiffTreeTableModel(right, roots[1])};
    }

    /**
     * The two roots of the compared trees.
     */
    protected static DiffNode[] align(TreeTableModel left, TreeTableModel right, Comparator<Object> comparator) {
        // The roots always start out as a matched pair, whatever the comparator says; pair may
        // still mark them CHANGED.
        DiffNode a = new DiffNode(left.getRoot(), SAME);
        DiffNode b = new DiffNode(right.getRoot(), SAME);
        pair(left, a, right, b, comparator);
        return new DiffNode[]{a, b};
    }

    private static void pair(TreeTableModel left, DiffNode a, TreeTableModel right, DiffNode b, Comparator<Object> comparator) {
        // Nodes whose labels match but whose other column values differ are marked CHANGED on both
        // sides.
        if (a.source != null && b.source != null && !sameValues(left, a.source, right, b.source))
            a.state = b.state = CHANGED;
        int n = left.getChildCount(a.source);
        int m = right.getChildCount(b.source);
        // common[i][j] is the LCS length of the left children from i onward and the right children
        // from j onward. The extra zero row and column let the recurrence read past the last
        // child. Example: left [a,b,c] and right [a,c] give common[0][0] = 2.
        int[][] common = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--)
                common[i][j] = comparator.compare(left.getChild(a.source, i), right.getChild(b.source, j)) == 0 ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
        }
        int i = 0;
        int j = 0;
        // When there is no match, the left child is taken first if skipping it keeps at least as
        // long a common run; ties favour the left. Trace for [a,b,c] against [a,c]: a is paired;
        // for b against c, common[2][1] = 1 is at least common[1][2] = 0, so b becomes ONLY with a
        // blank on the right; then c is paired.
        while (i < n || j < m) {
            if (i < n && j < m && comparator.compare(left.getChild(a.source, i), right.getChild(b.source, j)) == 0) {
                DiffNode x = a.add(new DiffNode(left.getChild(a.source, i++), SAME));
                DiffNode y = b.add(new DiffNode(right.getChild(b.source, j++), SAME));
                pair(left, x, right, y, comparator);
            } else if (j >= m || (i < n && common[i + 1][j] >= common[i][j + 1])) {
                Object only = left.getChild(a.source, i++);
                a.add(one(left, only, ONLY));
                // The placeholder repeats the shape of the whole subtree, so both sides keep the
                // same row count when expanded.
                b.add(one(left, only, MISSING));
            } else {
                Object only = right.getChild(b.source, j++);
                a.add(one(right, only, MISSING));
                b.add(one(right, only, ONLY));
            }
        }
    }

    /**
     * A subtree on one side only, or the placeholders that stand for it on the other.
     */
    private static DiffNode one(TreeTableModel model, Object node, int state) {
        // MISSING nodes keep no source, so they show as blank and have null column values.
        DiffNode diff = new DiffNode(state == ONLY ? node : null, state);
        for (int i = 0; i < model.getChildCount(node); i++)
            diff.add(one(model, model.getChild(node, i), state));
        return diff;
    }

    private static boolean sameValues(TreeTableModel left, Object a, TreeTableModel right, Object b) {
        // Column 0 is skipped because its label already matched. Values are compared by their
        // String.valueOf text, and the column count comes from the left model.
        for (int column = 1; column < left.getColumnCount(); column++) {
            if (!Objects.equals(String.valueOf(left.getValueAt(a, column)), String.valueOf(right.getValueAt(b, column))))
                return false;
        }
        return true;
    }

    /**
     * SAME, CHANGED, ONLY or MISSING.
     */
    public int getState(Object node) {
        // The node must be a DiffNode of this model; any other object fails the cast.
        return ((DiffNode) node).state;
    }

    public int getColumnCount() {
        return source.getColumnCount();
    }

    public String getColumnName(int column) {
        return source.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return source.getColumnClass(column);
    }

    public Object getValueAt(Object node, int column) {
        DiffNode diff = (DiffNode) node;
        // Column 0 returns the DiffNode itself, whose toString supplies the tree label.
        return column == 0 ? diff : diff.source != null ? source.getValueAt(diff.source, column) : null;
    }

    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    /**
     * The model never changes after it is built, so edits and listeners are ignored here and in
     * the methods below.
     */
    public void setValueAt(Object value, Object node, int column) {
    }

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object parent, int index) {
        return ((DiffNode) parent).children.get(index);
    }

    public int getChildCount(Object parent) {
        return ((DiffNode) parent).children.size();
    }

    public boolean isLeaf(Object node) {
        return ((DiffNode) node).children.isEmpty();
    }

    public int getIndexOfChild(Object parent, Object child) {
        // DiffNode does not override equals, so indexOf finds the child by identity.
        return ((DiffNode) parent).children.indexOf(child);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
    }

    public void removeTreeModelListener(TreeModelListener l) {
    }

    /**
     * A node of one side: the compared tree's node, or null for a placeholder.
     */
    protected static final class DiffNode {
        /**
         * Null for a placeholder.
         */
        final Object source;
        /**
         * Not final, because pair can raise a matched pair from SAME to CHANGED after creation.
         */
        int state;
        final List<DiffNode> children = new ArrayList<DiffNode>();

        DiffNode(Object source, int state) {
            this.source = source;
            this.state = state;
        }

        DiffNode add(DiffNode child) {
            children.add(child);
            return child;
        }

        @Override
        public String toString() {
            // A placeholder shows as an empty label.
            return source != null ? DiffNodeComparator.label(source) : "";
        }
    }
}
