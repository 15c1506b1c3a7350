/*
 * Shows two line arrays in a two-column table. showDiff walks the Difference list in order. It
 * first emits the common lines before each difference as SAME rows, then pairs the difference's
 * deleted and added lines row by row: CHANGED while both sides have a line, ONLY when only the
 * left has one, and MISSING when only the right does. Row texts and states go to LinesModel
 * together, and LineRenderer colours each cell from its row's state, seen from the left side.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.lib.TableColumns;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.incava.util.diff.Difference;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Two texts side by side, line against line: lines on one side only face an empty line, changed
 * lines face each other, each coloured by how it differs.
 */
public class LineDiffer {

    private final LinesModel model = new LinesModel();
    private final JTable table = new JTable(model) {
        @Override
        public void doLayout() {
            // Equal weights are applied on every layout, so after a resize the columns still share
            // the width evenly.
            TableColumns.distributeColumnWidths(this, new int[]{0, 1}, new float[]{1f, 1f});
            super.doLayout();
        }
    };
    private final JScrollPane component = new JScrollPane(table);

    public LineDiffer() {
        table.setDefaultRenderer(Object.class, new LineRenderer());
        table.setShowGrid(false);
        table.setFont(FontUtils.getDisplayFont());
        // The row height follows the display font, plus two pixels.
        table.setRowHeight(table.getFontMetrics(table.getFont()).getHeight() + 2);
    }

    public JComponent getComponent() {
        return component;
    }

    /**
     * Shows the lines with the differences between them, as Diff finds them: ends inclusive, and
     * Difference.NONE as the end of a side with nothing there.
     */
    public void showDiff(String[] left, String[] right, List<Difference> differences) {
        List<String[]> rows = new ArrayList<String[]>();
        List<Integer> states = new ArrayList<Integer>();
        int i = 0;
        int j = 0;
        for (Difference d : differences) {
            while (i < d.getDeletedStart() && j < d.getAddedStart())
                add(rows, states, left[i++], right[j++], DiffTreeTableModel.SAME);
            int deleted = d.getDeletedEnd() == Difference.NONE ? 0 : d.getDeletedEnd() - d.getDeletedStart() + 1;
            int added = d.getAddedEnd() == Difference.NONE ? 0 : d.getAddedEnd() - d.getAddedStart() + 1;
            for (int k = 0; k < Math.max(deleted, added); k++) {
                int state = k < deleted && k < added ? DiffTreeTableModel.CHANGED : k < deleted ? DiffTreeTableModel.ONLY : DiffTreeTableModel.MISSING;
                // A side with no line gets a null cell, which renders as empty.
                add(rows, states, k < deleted ? left[i++] : null, k < added ? right[j++] : null, state);
            }
        }
        // This adds the common lines after the last difference.
        while (i < left.length && j < right.length)
            add(rows, states, left[i++], right[j++], DiffTreeTableModel.SAME);
        // Both lists are replaced at once and a data-changed event is fired, so the table redraws
        // from the new rows.
        model.set(rows, states);
    }

    private static void add(List<String[]> rows, List<Integer> states, String left, String right, int state) {
        rows.add(new String[]{left, right});
        states.add(state);
    }

    public void clear() {
        model.set(new ArrayList<String[]>(), new ArrayList<Integer>());
    }

    private static final class LinesModel extends AbstractTableModel {
        /**
         * rows and states are parallel lists, matched by index.
         */
        private List<String[]> rows = new ArrayList<String[]>();
        private List<Integer> states = new ArrayList<Integer>();

        void set(List<String[]> rows, List<Integer> states) {
            this.rows = rows;
            this.states = states;
            fireTableDataChanged();
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "This" : "Compared";
        }

        public Object getValueAt(int row, int column) {
            // Column 0 holds the left text and column 1 the right text.
            return rows.get(row)[column];
        }
    }

    /**
     * A line on one side only is marked on that side; the empty line facing it is grey.
     */
    private final class LineRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The renderer is an inner class so it can read the states of the model directly.
            int state = model.states.get(row);
            // States are named from the left's point of view. In the right column, an ONLY row is
            // the empty facing line and shows grey (MISSING), while a MISSING row is the right's
            // own line and shows green (ONLY).
            if (column == 1 && state != DiffTreeTableModel.SAME && state != DiffTreeTableModel.CHANGED)
                state = state == DiffTreeTableModel.ONLY ? DiffTreeTableModel.MISSING : DiffTreeTableModel.ONLY;
            Color color = DiffJTreeTable.colorOf(state);
            // Selected cells keep the selection colour; other cells always get a background set,
            // because the renderer is reused.
            if (!isSelected)
                setBackground(color != null ? color : table.getBackground());
            return this;
        }
    }
}
