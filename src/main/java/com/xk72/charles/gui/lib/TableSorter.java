package com.xk72.charles.gui.lib;

import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A sorter for TableModels. The sorter has a model (conforming to TableModel) and
 * itself implements TableModel. TableSorter does not store or copy the data in
 * its TableModel; instead it maintains a map from the row indexes of the view to
 * the row indexes of the model. As requests are made of the sorter (like
 * getValueAt(row, col)) they are passed to the underlying model after the row
 * numbers have been translated via the internal mapping array. This way, the
 * TableSorter appears to hold another copy of the table with the rows in a
 * different order.
 * <p/>
 * The sorting algorithm used is stable which means that it does not move around
 * rows when its comparison function returns 0 to denote that they are equivalent
 */
public class TableSorter extends TableMap {

    private static final Logger logger = Logger.getLogger(TableSorter.class.getName());
    /**
     * indexes[viewRow] holds a model row. After reallocateIndexes its length equals the model's
     * row count; checkModel warns when the two differ.
     */
    private int[] indexes;
    private final Vector<Integer> sortingColumns = new Vector<Integer>();
    /**
     * One direction applies to all sorting columns together.
     */
    private boolean ascending = true;
    /**
     * Reset at the start of each sort and reported in the FINER log.
     */
    private int compares;

    public TableSorter() {
        indexes = new int[0];
    }

    public TableSorter(TableModel model) {
        setModel(model);
    }

    public void setModel(TableModel model) {
        super.setModel(model);
        reallocateIndexes();
    }

    /**
     * Compares two model rows (not view rows) in one column and returns -1, 0 or 1, with nulls
     * first. Values from a ComparableTableModel take precedence over the plain cell values.
     */
    public int compareRowsByColumn(int row1, int row2, int column) {
        Object o1;
        Object o2;
        Class type;

        if (model instanceof ComparableTableModel) {
            o1 = ((ComparableTableModel)model).getComparableValueAt(row1, column);
            o2 = ((ComparableTableModel)model).getComparableValueAt(row2, column);
            type = ((ComparableTableModel)model).getComparableColumnClass(column);
        } else {
            o1 = model.getValueAt(row1, column);
            o2 = model.getValueAt(row2, column);
            type = model.getColumnClass(column);
        }

        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) { // Define null less than everything.
            return -1;
        } else if (o2 == null) {
            return 1;
        }

        // Matches only types whose direct superclass is Number, such as Integer or Double;
        // Number.class itself does not match. Values are compared as doubles.
        if (type.getSuperclass() == java.lang.Number.class) {
            Number n1 = (Number)o1;
            double d1 = n1.doubleValue();
            Number n2 = (Number)o2;
            double d2 = n2.doubleValue();
            if (d1 < d2) return -1;
            else if (d1 > d2) return 1;
            else return 0;
        } else if (type == Date.class) {
            Date d1 = (Date)o1;
            long n1 = d1.getTime();
            Date d2 = (Date)o2;
            long n2 = d2.getTime();
            if (n1 < n2) return -1;
            else if (n1 > n2) return 1;
            else return 0;
        } else if (type == String.class) {

            String s1 = (String)o1;
            String s2 = (String)o2;
            int result = 0;

            // Fluff -- try and convert numbers and sort them numerically
            // (string / number mix sorts everything as string)

            result = compareNumericStrings(s1, s2); // returns 0 if not numeric strings

            if (result == 0) result = s1.compareTo(s2);

            if (result < 0) return -1;
            else if (result > 0) return 1;
            else return 0;

        } else if (type == Boolean.class) {
            Boolean bool1 = (Boolean)o1;
            boolean b1 = bool1.booleanValue();
            Boolean bool2 = (Boolean)o2;
            boolean b2 = bool2.booleanValue();
            if (b1 == b2) return 0;
            else if (b1) return 1;
            else return -1; // Define false < true
        } else {
            String s1 = o1.toString();
            String s2 = o2.toString();
            int result = s1.compareTo(s2);

            if (result < 0) return -1;
            else if (result > 0) return 1;
            else return 0;
        }
    }

    /**
     * see if a pair of strings start with doubles, and use a numeric comparison on them.
     */
    private int compareNumericStrings(String s1, String s2) {
        Double d1 = parseLeadingDouble(s1);
        Double d2 = parseLeadingDouble(s2);
        if (d1 != null && d2 != null) return d1.compareTo(d2);
        return 0;
    }

    // parses the longest prefix of the string that is a valid double
    private static Double parseLeadingDouble(String s) {
        // Tries prefixes from longest to shortest. For "12.5kg", "12.5kg" and "12.5k" fail, then
        // "12.5" parses. An empty string gives null.
        for (int i = s.length(); i > 0;) {
            try {
                return Double.parseDouble(s.substring(0, i));
            } catch (NumberFormatException e) {
                i--;
            }
        }
        return null;
    }

    /**
     * Lexicographic over sortingColumns: the first column with a nonzero result decides. The
     * arguments are model row numbers.
     */
    public int compare(int row1, int row2) {
        compares++;

        for (int col = 0; col < sortingColumns.size(); col++) {
            int column = ((Integer)sortingColumns.elementAt(col)).intValue();
            int result = compareRowsByColumn(row1, row2, column);
            if (result != 0) {
                return ascending ? result : -result;
            }
        }
        return 0;
    }

    /**
     * Resets the mapping to the identity, discarding any sort order.
     */
    public void reallocateIndexes() {
        int rowCount = model.getRowCount();

        indexes = new int[rowCount];
        for (int row = 0; row < rowCount; row++)
            indexes[row] = row;
    }

    public void tableChanged(TableModelEvent e) {

        if (logger.isLoggable(Level.FINER)) logger.finer("Sorter: tableChanged");

        // Any model change drops the current sort, so the view shows model order until sort is
        // called again.
        reallocateIndexes();

        super.tableChanged(e);
    }

    public void checkModel() {
        if (indexes.length != model.getRowCount())
            if (logger.isLoggable(Level.WARNING)) logger.warning("Sorter not informed of a change in model.");
    }

    public void sort(Object sender) {
        checkModel();

        compares = 0;

        // Footer rows stay at the end, unsorted. With 10 rows and 2 footer rows, only view rows
        // 0–7 are sorted.
        int rowCount = indexes.length;
        if (model instanceof FooterRowsTableModel) {
            rowCount -= ((FooterRowsTableModel)model).getFooterRows();
        }

        // The clone serves as scratch. Both arrays must start with the same contents; the merged
        // result lands in indexes.
        shuttlesort((int[])indexes.clone(), indexes, 0, rowCount);
        if (logger.isLoggable(Level.FINER)) logger.finer("Compares: " + compares);
    }

    public void n2sort() {
        for (int i = 0; i < getRowCount(); i++) {
            for (int j = i + 1; j < getRowCount(); j++) {
                if (compare(indexes[i], indexes[j]) == -1) {
                    swap(i, j);
                }
            }
        }
    }

    // Stable merge sort that shuttles the values between the two arrays.
    public void shuttlesort(int from[], int to[], int low, int high) {
        // The range is [low, high). Zero or one element is already sorted.
        if (high - low < 2) {
            return;
        }
        int middle = (low + high) / 2;
        // from and to are swapped in the recursion, so each half ends up sorted in from, ready to
        // merge into to.
        shuttlesort(to, from, low, middle);
        shuttlesort(to, from, middle, high);


        int p = low;
        int q = middle;

        /*
         * Short-cut: when there are at least four elements and the two
         * halves are already in order, the sub-array is just copied
         * instead of merged.
         */

        if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0) {
            for (int i = low; i < high; i++) {
                to[i] = from[i];
            }
            return;
        }

        // A normal merge.

        for (int i = low; i < high; i++) {
            // Ties are taken from the left half (<=), which keeps the sort stable.
            if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
                to[i] = from[p++];
            } else {
                to[i] = from[q++];
            }
        }
    }

    public void swap(int i, int j) {
        int tmp = indexes[i];
        indexes[i] = indexes[j];
        indexes[j] = tmp;
    }

    // The mapping only affects the contents of the data rows.
    // Pass all requests to these rows through the mapping array: "indexes".

    public Object getValueAt(int aRow, int aColumn) {
        checkModel();
        // Rows past the mapping read as null, and writes to them are dropped.
        if (aRow >= indexes.length)
            return null;
        return model.getValueAt(indexes[aRow], aColumn);
    }

    public void setValueAt(Object aValue, int aRow, int aColumn) {
        checkModel();
        if (aRow >= indexes.length)
            return;
        model.setValueAt(aValue, indexes[aRow], aColumn);
    }

    public void sortByColumn(int column) {
        sortByColumn(column, true);
    }

    /**
     * Replaces any previous sort columns with this one. The notification goes through super so
     * that the sorted mapping is not reset to the identity.
     */
    public void sortByColumn(int column, boolean ascending) {
        this.ascending = ascending;
        sortingColumns.removeAllElements();
        sortingColumns.addElement(new Integer(column));
        sort(this);
        super.tableChanged(new TableModelEvent(this));
    }

    /**
     * Sorting is driven by clicks on the table header, and column selection is turned off.
     */
    public void addMouseListenerToHeaderInTable(JTable table) {
        final TableSorter sorter = this;
        final JTable tableView = table;
        tableView.setColumnSelectionAllowed(false);
        HeaderSortMouseListener listMouseListener = new HeaderSortMouseListener(this, tableView, sorter);
        JTableHeader th = tableView.getTableHeader();
        th.addMouseListener(listMouseListener);
    }
}
