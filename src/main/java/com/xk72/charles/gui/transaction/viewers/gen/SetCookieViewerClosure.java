package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

/**
 * The name and value tree of SetCookieViewer (and of CookiesViewer and SWFBodyViewer); the name
 * column fits its content and the value column takes the rest.
 */
class SetCookieViewerClosure extends JTreeTable {

	SetCookieViewerClosure(Object owner, TreeTableModel treeTableModel) {
		super(treeTableModel);
	}

	@Override
	public void doLayout() {
		TableColumns.packColumn(this, 0, 10);
		TableColumns.fillColumn(this, 1);
		super.doLayout();
	}
}
