/*
 * Draws a timeline of the transactions collected from the displayed nodes. display drops those
 * without a start time, sorts the rest by start, and records the earliest start and latest end.
 * The inner Chart panel scales that span to its width and paints one bar per row. Clicks and
 * tooltips share transactionAt to map a y coordinate to a row: a click asks the session to select
 * that transaction, and the tooltip shows the transaction with its duration. Nothing new is
 * painted until display has replaced the list.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.transaction.TransactionViewerComponent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;

/**
 * A timeline of the transactions under the shown nodes: one row per transaction, in start order,
 * with a bar from its start to its end. Clicking a bar selects that transaction in the session.
 */
public class ChartPanel implements TransactionViewerComponent {

	private static final int ROW_HEIGHT = 14;
	private static final int MARGIN = 10;
	private static final Color BAR_COLOR = new Color(0x4a, 0x7e, 0xbb);

	private final Navigable session;
	private final Chart chart = new Chart();
	private final JScrollPane component = new JScrollPane(chart);
	private List<Transaction> transactions = new ArrayList<Transaction>();
	private long first;
	private long last;

	public ChartPanel(Navigable session) {
		this.session = session;
		// Lets code that holds only the scroll pane get back to this panel through the client
		// property.
		component.putClientProperty("myClientProperty", this);
		// Registration is needed because Chart never calls setToolTipText, and its getToolTipText
		// override is only consulted for registered components.
		ToolTipManager.sharedInstance().registerComponent(chart);
	}

	public Component getComponent() {
		return component;
	}

	public String getTitle() {
		return "Chart";
	}

	public void display(ModelNode[] nodes) {
		TransactionCollector collector = new TransactionCollector();
		collector.addNodes(nodes);
		List<Transaction> shown = new ArrayList<Transaction>();
		for (Transaction t : collector.getTransactions()) {
			// A start time is required for sorting and for placing the bar, so transactions
			// without one are left off the chart.
			if (t.getStartTime() != null)
				shown.add(t);
		}
		shown.sort((a, b) -> a.getStartTime().compareTo(b.getStartTime()));
		// The list is sorted, so its first entry has the earliest start; an empty chart uses 0.
		first = shown.isEmpty() ? 0 : shown.get(0).getStartTime().getTime();
		last = first;
		// last has to be the maximum end, not the end of the last row: with A at 0–500 ms and B at
		// 100–200 ms, last is 500.
		for (Transaction t : shown)
			last = Math.max(last, end(t));
		transactions = shown;
		// Revalidate because the preferred height depends on the row count.
		chart.revalidate();
		chart.repaint();
	}

	/**
	 * A transaction still in progress ends where it started.
	 */
	private static long end(Transaction t) {
		Date end = t.getEndTime();
		return end != null ? end.getTime() : t.getStartTime().getTime();
	}

	private Transaction transactionAt(int y) {
		// Rows are 14 pixels tall, so y = 30 gives row 2; rows past the list give null.
		int row = y / ROW_HEIGHT;
		return row >= 0 && row < transactions.size() ? transactions.get(row) : null;
	}

	private class Chart extends JPanel {

		Chart() {
			setBackground(Color.white);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					Transaction t = transactionAt(e.getY());
					if (t != null)
						session.select(t);
				}
			});
		}

		@Override
		public Dimension getPreferredSize() {
			// The width is fixed at 400 and the height grows with the rows, so the scroll pane
			// scrolls vertically.
			return new Dimension(400, transactions.size() * ROW_HEIGHT);
		}

		@Override
		public String getToolTipText(MouseEvent e) {
			Transaction t = transactionAt(e.getY());
			return t != null ? t + " (" + UnitFormatter.formatDuration(end(t) - t.getStartTime().getTime()) + ")" : null;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Pixels per millisecond across the width inside the margins. For a width of 420 and a
			// span of 800 ms that is 400 / 800 = 0.5. The span is at least 1, so equal start and
			// end times do not divide by zero.
			double scale = (getWidth() - 2 * MARGIN) / (double) Math.max(1, last - first);
			g.setColor(BAR_COLOR);
			for (int i = 0; i < transactions.size(); i++) {
				Transaction t = transactions.get(i);
				int x = MARGIN + (int) ((t.getStartTime().getTime() - first) * scale);
				// At least one pixel wide, so in-progress and zero-length transactions still show
				// a mark.
				int width = Math.max(1, (int) ((end(t) - t.getStartTime().getTime()) * scale));
				// The bar is inset 2 pixels at the top and bottom of its 14-pixel row.
				g.fillRect(x, i * ROW_HEIGHT + 2, width, ROW_HEIGHT - 4);
			}
		}
	}
}
