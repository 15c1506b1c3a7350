package com.xk72.charles.gui.lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.CharlesContext;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.junit.jupiter.api.Test;

class TableHelpersTest {

	/** One text column, with the last row a footer that sorting leaves in place. */
	static class Model extends DefaultTableModel implements FooterRowsTableModel {
		Model(Object... values) {
			super(0, 1);
			for (Object value : values)
				addRow(new Object[]{value});
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return String.class;
		}

		public int getFooterRows() {
			return 1;
		}
	}

	static List<Object> column(javax.swing.table.TableModel model) {
		List<Object> values = new ArrayList<Object>();
		for (int row = 0; row < model.getRowCount(); row++)
			values.add(model.getValueAt(row, 0));
		return values;
	}

	@Test
	void sorterOrdersNullsFirstNumbersByValueAndKeepsTheFooter() {
		Model model = new Model("10", "apple", null, "9", "total");
		TableSorter sorter = new TableSorter(model);
		sorter.sortByColumn(0);
		assertEquals(Arrays.asList(null, "9", "10", "apple", "total"), column(sorter));
		sorter.sortByColumn(0, false);
		assertEquals(Arrays.asList("apple", "10", "9", null, "total"), column(sorter));
		// writes go to the model row behind the view row
		sorter.setValueAt("8", 2, 0);
		assertEquals("8", model.getValueAt(3, 0));
		// a change to the model drops the sort
		model.addRow(new Object[]{"0"});
		assertEquals(Arrays.asList("10", "apple", null, "8", "total", "0"), column(sorter));
	}

	static class Rows extends AbstractRowsTableModel<String> {
		Rows(String... rows) {
			super(new ArrayList<String>(Arrays.asList(rows)));
		}

		@Override
		public String newRow() {
			return "new";
		}

		public int getColumnCount() {
			return 1;
		}

		public Object getValueAt(int row, int column) {
			return rows.get(row);
		}

		@Override
		public boolean isRemovable(int row) {
			return !rows.get(row).equals("locked");
		}
	}

	static JButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
			if (c instanceof Container) {
				JButton b = button((Container) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	void upDownHelperMovesRemovesAndAddsRows() {
		Rows model = new Rows("a", "b", "locked", "d");
		UpDownTableHelper<String> helper = new UpDownTableHelper<String>(model);
		JPanel container = new JPanel(new MigLayout());
		helper.addTo(container);
		JTable table = helper.getTable();

		table.setRowSelectionInterval(1, 2);
		button(container, "Up").doClick();
		assertEquals(Arrays.asList("b", "locked", "a", "d"), model.getRows());
		assertArrayEquals(new int[]{0, 1}, table.getSelectedRows());
		// a move stops at the edge: nothing moves when the first selected row is already at the top
		button(container, "Up").doClick();
		assertEquals(Arrays.asList("b", "locked", "a", "d"), model.getRows());
		button(container, "Down").doClick();
		assertEquals(Arrays.asList("a", "b", "locked", "d"), model.getRows());
		assertTrue(model.isDirty());

		// the locked row is kept, the others selected go; the row now at the first index is selected
		table.setRowSelectionInterval(1, 3);
		button(container, "Remove").doClick();
		assertEquals(Arrays.asList("a", "locked"), model.getRows());
		assertArrayEquals(new int[]{1}, table.getSelectedRows());
		assertFalse(button(container, "Remove").isEnabled());

		button(container, "Add").doClick();
		assertEquals(Arrays.asList("a", "locked", "new"), model.getRows());
		assertEquals(2, table.getSelectedRow());
	}

	@Test
	void extensionFilterAcceptsByExtensionInAnyCase() {
		ExtensionFileFilter filter = new ExtensionFileFilter("chls", "Session");
		filter.addExtension(".XML");
		assertTrue(filter.accept(new File("a.CHLS")));
		assertTrue(filter.accept(new File("b.xml")));
		assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
		assertFalse(filter.accept(new File("c.txt")));
		assertFalse(filter.accept(new File("chls")));
		assertEquals("chls", filter.getExtension());
		assertEquals("Session (*.chls, *.xml)", filter.getDescription());
		filter.setExtensionListInDescription(false);
		assertEquals("Session", filter.getDescription());
	}

	@Test
	void sizesAndDurationsAreFormattedForDisplay() {
		CharlesContext.testInstance();
		char d = new DecimalFormatSymbols().getDecimalSeparator();
		UnitFormatter units = UnitFormatter.getInstance();
		SizeFormatter sizes = new SizeFormatter();
		assertEquals("1023 bytes", sizes.format(1023));
		assertEquals("1" + d + "50 KB", sizes.format(1536));
		assertEquals("2" + d + "00 MB", sizes.format(2L * 1024 * 1024));
		assertEquals("1" + d + "50 KB (1536 bytes)", units.formatBytesDetailed(1536));
		assertEquals("75" + d + "0%", sizes.formatCompression(250, 1000));
		assertEquals("-50" + d + "0%", sizes.formatCompression(150, 100));
		assertEquals("N/A", sizes.formatCompression(5, 0));
		assertEquals("999 ms", UnitFormatter.formatDuration(999));
		assertEquals("2.00 sec", UnitFormatter.formatDuration(1995));
		assertEquals("1.3s", UnitFormatter.formatDurationCompact(1250));
		assertEquals("2.0s", UnitFormatter.formatDurationCompact(1950));
	}
}
