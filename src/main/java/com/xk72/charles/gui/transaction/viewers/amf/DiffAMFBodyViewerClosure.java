package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;

/**
 * Diff tree table whose columns are resized on each layout.
 */
class DiffAMFBodyViewerClosure extends DiffJTreeTable {
    final DiffAMFBodyViewer owner;

    DiffAMFBodyViewerClosure(DiffAMFBodyViewer amfDiffBodyViewer, TreeTableModel model) {
        super(model);
        this.owner = amfDiffBodyViewer;
    }

    @Override
    public void doLayout() {
        TableColumns.packColumn(this, 0, 5);
        TableColumns.packColumn(this, 1, 5);
        TableColumns.fillColumn(this, 2);
        super.doLayout();
    }
}
