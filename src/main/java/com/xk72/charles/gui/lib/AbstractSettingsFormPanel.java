/*
 * Edits one value of type T in a sub-settings dialog that shows this panel. setValue loads the
 * value first, then the dialog is built and a change listener is attached to act on the result.
 * Edits started from a table go through RowSyncListener with the row index, which is -1 for a new
 * row. editDirect reports to a RowEditCallback instead.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.settings.SettingsDialog$SubSettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Component;

public abstract class AbstractSettingsFormPanel<T> extends SettingsPanel implements FormContent<T> {

	private final Component parent;

	public AbstractSettingsFormPanel(String title, Component parent) {
		super(title);
		this.parent = parent;
	}

	public abstract T getValue();

	public abstract void setValue(T value);

	@Override
	public void editRow(int row, RowTableModel<T> model) {
		editInDialog(model.getRowAt(row), row, model);
	}

	@Override
	public void newRow(T d, RowTableModel<T> model) {
		editInDialog(d, -1, model);
	}

	private void editInDialog(T value, int row, RowTableModel<T> model) {
		// The value is loaded before the dialog is built, so the panel shows it when it opens.
		setValue(value);
		SettingsDialog$SubSettingsDialog ssd = new SettingsDialog$SubSettingsDialog(parent, getTitle(), this);
		ssd.addChangeListener(new RowSyncListener(this, row, model));
		ssd.setVisible(true);
	}

	public void editDirect(T value, RowEditCallback<T> callback) {
		setValue(value);
		SettingsDialog$SubSettingsDialog ssd = new SettingsDialog$SubSettingsDialog(parent, getTitle(), this);
		ssd.addChangeListener(new EditCallbackListener<T>(this, callback));
		ssd.setVisible(true);
	}

}
