/*
 * Abstract panel that shows a subclass-built table in a scroll pane and sets a close action
 * labelled with the title. The table is also the initial focus component.
 */
package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class JTableFrame extends SavableJPanel
{
	protected JTable table;
	
	public JTableFrame(String title)
	{
		super(title);
		// makeTable runs inside this constructor, before subclass field initializers, so it must
		// not rely on subclass fields.
		table = makeTable();
		add(new JScrollPane(table), BorderLayout.CENTER);
		
		setCloseAction(new AbstractAction("Close " + title)
		{
			@Override
			public final void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
	}
	
	protected abstract JTable makeTable();

	@Override
	public Component getInitialFocusComponent()
	{
		return table;
	}

	/**
	 * Reports that nothing was saved for any file.
	 */
	@Override
	protected boolean saveToFile(File file)
	{
		return false;
	}
}
