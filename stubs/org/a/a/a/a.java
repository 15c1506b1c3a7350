// Stands in for the line diff library the diff viewers used (package org.a.a.a), which no Maven
// registry serves: the differences between two sequences, from their longest common subsequence.
package org.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class a<T> {
    /**
     * Beyond this many cells the differing middle of the sequences counts as one difference.
     */
    private static final long MAX_CELLS = 4000000L;

    private final T[] left;
    private final T[] right;

    public a(T[] left, T[] right) {
        this.left = left;
        this.right = right;
    }

    /**
     * The differences in order, each {deletedStart, deletedEnd, addedStart, addedEnd} with ends
     * inclusive; a side with nothing there has its end one before its start (the place where the
     * other side's lines go).
     */
    public List<int[]> a() {
        List<int[]> differences = new ArrayList<int[]>();
        int start = 0;
        while (start < left.length && start < right.length && left[start].equals(right[start]))
            start++;
        int n = left.length;
        int m = right.length;
        while (n > start && m > start && left[n - 1].equals(right[m - 1])) {
            n--;
            m--;
        }
        if (start == n && start == m)
            return differences;
        if ((long) (n - start) * (m - start) > MAX_CELLS) {
            differences.add(new int[]{start, n - 1, start, m - 1});
            return differences;
        }
        int[][] common = new int[n - start + 1][m - start + 1];
        for (int i = n - 1; i >= start; i--) {
            for (int j = m - 1; j >= start; j--)
                common[i - start][j - start] = left[i].equals(right[j]) ? common[i - start + 1][j - start + 1] + 1 : Math.max(common[i - start + 1][j - start], common[i - start][j - start + 1]);
        }
        int i = start;
        int j = start;
        while (i < n || j < m) {
            if (i < n && j < m && left[i].equals(right[j])) {
                i++;
                j++;
                continue;
            }
            int fromI = i;
            int fromJ = j;
            while ((i < n || j < m) && !(i < n && j < m && left[i].equals(right[j]))) {
                if (j >= m || (i < n && common[i - start + 1][j - start] >= common[i - start][j - start + 1]))
                    i++;
                else
                    j++;
            }
            differences.add(new int[]{fromI, i - 1, fromJ, j - 1});
        }
        return differences;
    }
}
