/*
 * Covers settings that travel through files: an access control list exported and imported in its
 * own dialog, the whole configuration through Import/Export Settings, and profiles added, renamed,
 * switched and removed in the Profiles dialog. Every file choice goes through choose, which finds
 * the open chooser and approves a file; results are read from the reloaded configuration or the
 * live context.
 */
package com.xk72.charles.gui.settings;

import static com.xk72.charles.gui.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.GuiFixture;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.lib.IPRange;
import com.xk72.net.Location;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Settings that go to and come from files: export and import, and profiles.
 */
@ExtendWith(GuiFixture.class)
class SettingsFilesTest {

	/**
	 * Waits for a file chooser and chooses the file in it.
	 */
	private static void choose(File file) throws Exception {
		// Polls until some showing dialog holds a file chooser, which may appear after click
		// returns.
		JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JFileChooser c = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JFileChooser.class, x -> true) : null;
				if (c != null) return c;
			}
			return null;
		});
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	void settingsAreExportedAndImported() throws Exception {
		File file = Files.createTempFile("acl", ".xml").toFile();
		later(() -> frame.accessControlAction.actionPerformed(null));
		JDialog dialog = dialog("Access Control Settings");
		TableModel model = find(dialog, JTable.class, t -> true).getModel();
		onEdt(() -> {
			((com.xk72.charles.gui.lib.RowTableModel<IPRange>) model).addRow(new IPRange());
			model.setValueAt("192.168.2.0/24", 0, 0);
		});
		click(dialog, "Export");
		choose(file);
		// The export is awaited until the file has content.
		assertTrue(waitFor(() -> file.length() > 0));

		// Emptied so the single row after import can only come from the file.
		onEdt(() -> ((com.xk72.charles.gui.lib.RowTableModel<IPRange>) model).setRows(new java.util.ArrayList<IPRange>()));
		click(dialog, "Import");
		choose(file);
		waitFor(() -> model.getRowCount() == 1);
		ok(dialog);
		List<IPRange> saved = CharlesConfiguration.load(CharlesConfiguration.getConfigFile()).getAccessControlConfiguration().getIpRanges();
		assertEquals("192.168.2.0/24", saved.get(0).toString());

		// Tools > Import/Export Settings: everything exported, then imported back over a change
		File all = Files.createTempFile("all", ".xml").toFile();
		// The third item from the end of menu 4 opens Import/Export Settings.
		later(() -> frame.getJMenuBar().getMenu(4).getItem(frame.getJMenuBar().getMenu(4).getItemCount() - 3).doClick());
		JDialog importExport = dialog("Import/Export Settings");
		// Tab 1 holds the Export button clicked next.
		onEdt(() -> find(importExport, javax.swing.JTabbedPane.class, t -> true).setSelectedIndex(1));
		// a file that can't be written or read is reported, and the dialog stays open
		click(importExport, "Export");
		// The ".d" directory was never created, so writing fails and the dialog stays open.
		choose(new File(all.getPath() + ".d", "all.xml"));
		assertTrue(notice("Export Settings").startsWith("Failed to write settings to "));
		click(importExport, "Export");
		choose(all);
		waitFor(() -> !importExport.isShowing());
		// Cleared so the import below must restore the range.
		ctx.getConfiguration().getAccessControlConfiguration().setIpRanges(new java.util.ArrayList<IPRange>());

		later(() -> frame.getJMenuBar().getMenu(4).getItem(frame.getJMenuBar().getMenu(4).getItemCount() - 3).doClick());
		JDialog importDialog = dialog("Import/Export Settings");
		click(importDialog, "Choose File");
		// That path does not exist, so reading fails.
		choose(new File(all.getPath() + ".d"));
		assertTrue(notice("Import Settings").startsWith("Failed to read settings from "));
		click(importDialog, "Choose File");
		choose(all);
		// Import is clicked only once it becomes enabled after the file is read.
		waitFor(() -> find(importDialog, javax.swing.JButton.class, b -> b.getText().equals("Import") && b.isEnabled()));
		click(importDialog, "Import");
		waitFor(() -> !importDialog.isShowing());
		assertEquals("192.168.2.0/24", ctx.getConfiguration().getAccessControlConfiguration().getIpRanges().get(0).toString());
	}

	@Test
	void profilesAreCreatedRenamedRestoredAndDeleted() throws Exception {
		// The second item from the end of menu 4 opens Profiles.
		later(() -> frame.getJMenuBar().getMenu(4).getItem(frame.getJMenuBar().getMenu(4).getItemCount() - 2).doClick());
		JDialog dialog = dialog("Profiles");
		TableModel model = find(dialog, JTable.class, t -> true).getModel();
		assertEquals(List.of("default"), ctx.getProfiles());

		click(dialog, "Add");
		waitFor(() -> ctx.getProfiles().contains("Profile"));
		onEdt(() -> model.setValueAt("Work", 0, 1));
		// Consistent with string order, where capital "W" precedes "d".
		assertEquals(List.of("Work", "default"), ctx.getProfiles());

		// True in column 0 makes that row's profile current.
		onEdt(() -> model.setValueAt(true, 0, 0));
		assertEquals("Work", ctx.getCurrentProfile());
		assertEquals(Boolean.TRUE, model.getValueAt(0, 0));
		// a host focused in "Work" is no longer focused in the session views once "default" is back
		Location host = new Location("http", "focus.test", 80, null, null);
		ctx.getConfiguration().getFocusConfiguration().getHosts().add(new DefaultLocationMatch(host));
		// Saved so the focused host belongs to "Work" before the switch.
		ctx.saveConfig();
		assertTrue(ctx.getHostFocusManager().matches(host));

		onEdt(() -> model.setValueAt(true, 1, 0));
		assertEquals("default", ctx.getCurrentProfile());
		assertFalse(ctx.getHostFocusManager().matches(host));
		JTable table = find(dialog, JTable.class, t -> true);
		// sorted by name, "Work" is the second row shown and the first of the model
		onEdt(() -> table.getRowSorter().toggleSortOrder(1));
		onEdt(() -> table.setRowSelectionInterval(1, 1));
		click(dialog, "Remove");
		// Removal needs the confirmation dialog answered.
		click(dialog("Delete Profiles"), "OK");
		waitFor(() -> ctx.getProfiles().equals(List.of("default")));
		onEdt(dialog::dispose);
	}
}
