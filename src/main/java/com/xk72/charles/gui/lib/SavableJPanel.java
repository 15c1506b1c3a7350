/*
 * Holds a main-window frame's title, file and dirty flag, and runs its save and close flows. save
 * takes a target file from the chooser when needed, writes it through the subclass's saveToFile,
 * then records the file and clears the dirty flag. Closing goes through setClosed, which prompts
 * while the frame is dirty and vetoes unless the user saves successfully or discards, and fires a
 * "closed" property change once the close goes ahead. createIcon and setParked carry a tab
 * position through a Transferable and reorder the parent JTabbedPane.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.ErrorMessages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

/**
 * A frame of the main window that can be saved to a file. Closing it asks whether to save its
 * unsaved changes first.
 */
public abstract class SavableJPanel extends JPanel implements BaseFrame, DirtyTrackable {

	private String title;
	private File file;
	private boolean dirty;
	private boolean closed;
	private Action saveAction;
	private Action saveAsAction;
	private Action closeAction;

	public SavableJPanel() {
		this(null);
	}

	public SavableJPanel(String title) {
		super(new BorderLayout());
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("title", old, title);
	}

	public Component getComponent() {
		return this;
	}

	public Component getInitialFocusComponent() {
		return this;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setDirty() {
		setDirty(true);
	}

	protected boolean isPromptToSave() {
		return true;
	}

	public Action getSaveAction() {
		return saveAction;
	}

	public void setSaveAction(Action saveAction) {
		this.saveAction = saveAction;
	}

	public void setSaveAsAction(Action saveAsAction) {
		this.saveAsAction = saveAsAction;
	}

	public void setCloseAction(Action closeAction) {
		this.closeAction = closeAction;
	}

	public void switchActions(ActionSwitchboard switchboard) {
		switchboard.getSwitchable("save").setAction(saveAction);
		switchboard.getSwitchable("saveAs").setAction(saveAsAction);
		switchboard.getSwitchable("close").setAction(closeAction);
	}

	/**
	 * Saves to the frame's file; asks for a file when it has none or saveAs is set. Returns false
	 * when the user cancels or the save fails.
	 */
	protected boolean save(boolean saveAs) {
		// With saveAs set or no file yet, the chooser supplies the target and approveFile may
		// adjust it before writing; otherwise the current file is rewritten.
		if (saveAs || file == null) {
			return ChooserFactory.saveFile(fileChooser(), new FileSaver() {
				public boolean save(File chosen, FileFilter filter) throws IOException {
					// An IOException here propagates out of the FileSaver; only the direct-file
					// branch below catches and reports it itself.
					return saveAs(approveFile(chosen));
				}
			});
		}
		try {
			return saveAs(file);
		} catch (IOException e) {
			ExtendedJOptionPane.showNotice(this, ErrorMessages.describe(e), "Save Failed", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private boolean saveAs(File target) throws IOException {
		// File and dirty flag change only after saveToFile reports success, so a refused or failed
		// write keeps the old file and leaves the changes marked unsaved.
		if (!saveToFile(target))
			return false;
		setFile(target);
		setDirty(false);
		return true;
	}

	protected abstract boolean saveToFile(File file) throws IOException;

	/**
	 * Gives a subclass the chance to adjust the chosen file, for example to add an extension.
	 */
	protected File approveFile(File file) {
		return file;
	}

	protected JFileChooser fileChooser() {
		return ChooserFactory.getChooser();
	}

	/**
	 * Closes the frame; false when closing was cancelled.
	 */
	protected boolean close() {
		try {
			// A veto from the save prompt in setClosed becomes false, so the caller keeps the
			// frame open.
			setClosed(true);
			return true;
		} catch (PropertyVetoException e) {
			return false;
		}
	}

	public void setClosed(boolean closed) throws PropertyVetoException {
		// Repeating the current state does nothing and fires no event.
		if (closed == this.closed)
			return;
		if (closed && isDirty() && isPromptToSave()) {
			Object[] choices = {"Save", "Don't Save", "Cancel"};
			int answer = ExtendedJOptionPane.chooseOption(this, "There are unsaved changes to \"" + getTitle() + "\". Do you wish to save changes?",
					"Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, choices, choices[0]);
			// Answer 1 (Don't Save) closes without saving; answer 0 (Save) closes only if
			// save(false) succeeds; Cancel or any other answer, such as dismissing the dialog,
			// vetoes.
			if (answer != 1 && (answer != 0 || !save(false)))
				throw new PropertyVetoException("Cancelled", null);
		}
		this.closed = closed;
		// The old value is the negation, since an unchanged state already returned at the top.
		firePropertyChange("closed", !closed, closed);
	}

	public Transferable createIcon() {
		// The tab index is captured when the transfer is created; -1 stands for a panel outside a
		// JTabbedPane.
		final Integer position = getParent() instanceof JTabbedPane ? ((JTabbedPane) getParent()).indexOfComponent(this) : -1;
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[]{dataFlavor};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return dataFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return position;
			}
		};
	}

	public void setParked(Integer position) {
		if (!(getParent() instanceof JTabbedPane))
			return;
		JTabbedPane tabs = (JTabbedPane) getParent();
		int to = tabs.indexOfComponent(this);
		// A null, out-of-range or identical position leaves the tabs as they are.
		if (position == null || position < 0 || position >= tabs.getTabCount() || position == to)
			return;
		// Moves the tab at position into this panel's slot and selects it; e.g. with this panel at
		// 1 and position 3, tab 3 is removed and reinserted at 1, pushing this panel to 2.
		Component moved = tabs.getComponentAt(position);
		String movedTitle = tabs.getTitleAt(position);
		tabs.remove(position.intValue());
		tabs.insertTab(movedTitle, null, moved, null, to);
		tabs.setSelectedComponent(moved);
	}
}
