/*
 * Shares one JFileChooser across the application and runs a save flow with it. getChooser creates
 * the chooser once, starting in the configured current directory if that directory exists. It then
 * resets filters, title, button text and selection mode on every call, so one caller's settings
 * don't carry over to the next. getSharedChooser neither creates nor resets, so it returns null
 * until getChooser has been called once. saveFile repeats the save dialog until the FileSaver
 * returns or the flow ends.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.ErrorMessages;

import java.awt.KeyboardFocusManager;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public final class ChooserFactory {

	private static final Logger LOG = Logger.getLogger("com.xk72.charles.gui.lib.FileChooserUtil");

	private static JFileChooser sharedChooser;

	public static JFileChooser getChooser() {
		if (sharedChooser == null) {
			File currDir = null;
			String cd = CharlesContext.getInstance().getConfiguration().getStartupConfiguration().getCurrentDirectory();
			// A null or nonexistent configured directory falls back to JFileChooser's default
			// start directory.
			if ((cd != null) && ((currDir = new File(cd)).exists() == false)) {
				currDir = null;
			}
			if (currDir != null) {
				sharedChooser = new JFileChooser(currDir);
			}
			else {
				sharedChooser = new JFileChooser();
			}
		}
		// The reset runs on every call, including the one that creates the chooser.
		sharedChooser.setAcceptAllFileFilterUsed(true);
		sharedChooser.resetChoosableFileFilters();
		sharedChooser.setDialogTitle(null);
		sharedChooser.setApproveButtonText(null);
		sharedChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		sharedChooser.setMultiSelectionEnabled(false);
		return sharedChooser;
	}

	public static JFileChooser getSharedChooser() {
		return sharedChooser;
	}

	/**
	 * Shows the save dialog until a file has been saved or the user cancels.
	 */
	public static boolean saveFile(JFileChooser jfc, FileSaver fs) {
		boolean again = true;
		while (again) {
			// Each pass shows the dialog once. Only the paths that set again to true reopen it.
			again = false;

			int response = jfc.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
			if (response == JFileChooser.APPROVE_OPTION) {
				File sel = jfc.getSelectedFile();
				if (sel != null) {
					FileFilter filter = jfc.getFileFilter();
					// A name without a dot gets the selected filter's extension, so "report" with
					// a "csv" filter becomes "report.csv". With a filter that has no extension,
					// the user is asked to choose a type and the dialog reopens.
					if (sel.getName().indexOf('.') == -1) {
						// no extension
						if (filter instanceof ExtensionFileFilter) {
							sel = new File(sel.getParentFile(), sel.getName() + "." + ((ExtensionFileFilter) filter).getExtension());
						}
						else {
							ExtendedJOptionPane.showNotice(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
									"Please choose a file type and try again.", "Save Failed", JOptionPane.ERROR_MESSAGE);
							again = true;
							continue;
						}
					}
					else if (!(filter instanceof ExtensionFileFilter)) {
						// pick the filter matching the extension
						String ext = sel.getName().substring(sel.getName().indexOf('.') + 1);
						// The extension is everything after the first dot, so "a.tar.gz" gives
						// "tar.gz". If no ExtensionFileFilter matches, the filter stays as it was.
						for (FileFilter f : jfc.getChoosableFileFilters()) {
							if (f instanceof ExtensionFileFilter) {
								if (ext.equals(((ExtensionFileFilter) f).getExtension())) {
									filter = f;
									break;
								}
							}
						}
					}

					// This check runs after the extension has been appended, so the completed name
					// is the one checked.
					if (sel.exists()) {
						int option = ExtendedJOptionPane.chooseOption(
								KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
								"A file named \"" + sel.getName() + "\" already exists.", "Replace Existing File",
								JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Replace",
										"Cancel" }, "Replace");
						// Cancel, or closing the question, reopens the dialog to choose another name.
						if (option != 0) {
							// again
							again = true;
							continue;
						}
					}
					try {
						// The saver's result is returned as is. A false result ends the flow
						// without reopening the dialog.
						return fs.save(sel, filter);
					}
					catch (IOException ioe) {
						// again is still false here, so after the notice the loop ends and
						// saveFile returns false.
						LOG.log(Level.WARNING, ioe.toString(), ioe);
						ExtendedJOptionPane.showNotice(
								KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
								ErrorMessages.describe(ioe), "Save Failed", JOptionPane.ERROR_MESSAGE);
					}
				}
				else {
					// Sel is null
					break;
				}
			}
			else {
				// Cancelled
				break;
			}
		}
		// Reached on cancel, on a null selection, or after a failed save.
		return false;
	}

}
