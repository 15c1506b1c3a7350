package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;

/**
 * The name and value tree of CookiesViewer.
 */
class OldCookieViewerClosure extends SetCookieViewerClosure {

	OldCookieViewerClosure(CookiesViewer owner, TreeTableModel treeTableModel) {
		super(owner, treeTableModel);
	}
}
