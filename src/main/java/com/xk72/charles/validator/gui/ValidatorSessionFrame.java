/*
 * Displays a ValidatorSession as a table of its children above a text area. The table model reads
 * rows straight from the session, so updateName, called as results come in, recomputes the
 * statistics, refreshes the table while keeping the selection, and rewrites the message text.
 * Selecting a row fills the text area with that transaction's exception, errors and warnings.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.validator.ValidationStatistics;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorSession;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The frame of a validation run: a row for each response sent to a validator with its result,
 * and the errors and warnings of the selected one. The title counts the responses done, and the
 * line below totals the results.
 */
public class ValidatorSessionFrame extends SavableJPanel {

	private final ValidatorSession session;
	private final ResultsTableModel tableModel = new ResultsTableModel();
	private final JTable table = new JTable(tableModel);
	private final JTextArea messages = new JTextArea();
	private final JLabel summary = new JLabel();
	/**
	 * Volatile so a read from another thread sees the latest value.
	 */
	private volatile boolean closed;

	public ValidatorSessionFrame(ValidatorSession session) {
		super("Validation");
		this.session = session;
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Single selection, so the text area shows at most one transaction.
		table.getSelectionModel().addListSelectionListener(e -> showMessages());
		messages.setEditable(false);
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(messages)), BorderLayout.CENTER);
		add(summary, BorderLayout.SOUTH);
		updateName();
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void setClosed(boolean closed) throws PropertyVetoException {
		// The flag changes only after the superclass accepts the close; a veto throws before it is
		// set.
		super.setClosed(closed);
		this.closed = closed;
	}

	/**
	 * Shows the progress in the title and the results so far; may be called from any thread.
	 */
	public void updateName() {
		SwingUtilities.invokeLater(() -> {
			// Counts are recomputed from the whole session on each call, e.g. the title
			// "Validation (3/10)" when three of ten are done.
			ValidationStatistics stats = new ValidationStatistics();
			stats.addNode(session);
			setTitle("Validation (" + stats.getCompletedCount() + "/" + stats.getTotalCount() + ")");
			summary.setText(stats.getValidCount() + " valid, " + stats.getInvalidCount() + " invalid, " + stats.getFailedCount() + " failed; "
					+ stats.getErrorTotal() + " errors, " + stats.getWarningTotal() + " warnings");
			// fireTableDataChanged clears the selection, so the row is remembered and chosen again
			// if it still exists.
			int selected = table.getSelectedRow();
			tableModel.fireTableDataChanged();
			if (selected >= 0 && selected < table.getRowCount()) table.setRowSelectionInterval(selected, selected);
			showMessages();
		});
	}

	private void showMessages() {
		int row = table.getSelectedRow();
		StringBuilder text = new StringBuilder();
		// Table rows map one to one onto session children, in order; the bounds check covers an
		// empty selection (-1).
		if (row >= 0 && row < session.size()) {
			ValidatorTransaction vt = (ValidatorTransaction) session.getChildren().get(row);
			if (vt.getException() != null) text.append(vt.getException()).append('\n');
			append(text, "Error", vt.getErrors());
			append(text, "Warning", vt.getWarnings());
		}
		messages.setText(text.toString());
	}

	private static void append(StringBuilder text, String kind, List<ValidatorMessage> list) {
		if (list == null) return;
		for (ValidatorMessage message : list) {
			text.append(kind);
			if (message.getLine() != null) text.append(" (line ").append(message.getLine()).append(')');
			text.append(": ").append(message.getMessage()).append('\n');
		}
	}

	@Override
	protected boolean saveToFile(File file) {
		return false;
	}

	/**
	 * URL, type and result of each response.
	 */
	private final class ResultsTableModel extends AbstractTableModel {

		public int getRowCount() {
			return session.size();
		}

		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			return new String[] { "URL", "Type", "Result" }[column];
		}

		public Object getValueAt(int row, int column) {
			ValidatorTransaction vt = (ValidatorTransaction) session.getChildren().get(row);
			switch (column) {
				case 0: return vt.toString();
				case 1: return vt.getType();
				default:
					// Checked in this order, so an incomplete transaction shows Waiting whatever
					// its other flags; a complete one with 2 errors and 1 warning gives "2 errors,
					// 1 warnings".
					if (!vt.isComplete()) return "Waiting";
					if (vt.isFailed()) return "Failed";
					if (vt.isValid()) return "Valid";
					return vt.getErrorCount() + " errors, " + vt.getWarningCount() + " warnings";
			}
		}
	}

}
