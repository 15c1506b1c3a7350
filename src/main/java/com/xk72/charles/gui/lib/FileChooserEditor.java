/*
 * Edits a File-valued table cell through a borderless button that opens a file chooser when
 * clicked. The table first calls getTableCellEditorComponent, which loads the cell's file into
 * currentFile and returns the button. A click runs actionPerformed, which shows the chooser with
 * that file preselected and keeps the old value on cancel. It then stops editing so the table
 * reads the result from getCellEditorValue.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class FileChooserEditor extends AbstractCellEditor implements ActionListener, TableCellEditor
{
	/**
	 * File being edited. It is loaded from the cell on each edit and replaced only when the
	 * chooser is approved.
	 */
	private File currentFile;
	private final JButton button;
	private int fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
	private String dialogTitle;
	private String approveButtonText;
	
	public FileChooserEditor()
    {
	    button = new JButton();
	    button.addActionListener(this);
	    button.setBorderPainted(false);
    }

	public FileChooserEditor(final int fileSelectionMode)
    {
		// Chains to the no-argument constructor first so the button and its listener exist before
		// the mode is stored.
		this();
		this.fileSelectionMode = fileSelectionMode;
    }

	public FileChooserEditor(final int fileSelectionMode, final String dialogTitle, final String approveButtonText)
	{
		this();
		this.fileSelectionMode = fileSelectionMode;
		this.dialogTitle = dialogTitle;
		this.approveButtonText = approveButtonText;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
        // The chooser comes from a factory, so the mode, selected file, title and button text are
        // set here on every click.
        final JFileChooser fc = ChooserFactory.getChooser();
        fc.setFileSelectionMode(fileSelectionMode);
        fc.setSelectedFile(currentFile);
		if (dialogTitle != null)
			fc.setDialogTitle(dialogTitle);
		if (approveButtonText != null)
			fc.setApproveButtonText(approveButtonText);;
        // Blocks until the dialog closes, with the button as its parent.
        int returnVal = fc.showOpenDialog(button);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        	currentFile = fc.getSelectedFile();

        // Finish editing once the chooser has closed
		fireEditingStopped();
	}
	
	@Override
	public Object getCellEditorValue()
	{
		return currentFile;
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row,
	        final int column)
	{
		// The cast requires the cell value to be a File or null; any other type throws
		// ClassCastException.
		currentFile = (File) value;
		return button;
	}

	public int getFileSelectionMode()
	{
		return fileSelectionMode;
	}

	public void setFileSelectionMode(int fileSelectionMode)
    {
    	this.fileSelectionMode = fileSelectionMode;
    }
}
