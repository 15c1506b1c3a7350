package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;

/**
 * The name and value tree of SWFBodyViewer.
 */
class SWFBodyViewerClosure extends SetCookieViewerClosure {

	SWFBodyViewerClosure(SWFBodyViewer owner, TreeTableModel treeTableModel) {
		super(owner, treeTableModel);
	}
}
