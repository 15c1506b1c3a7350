package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;

/**
 * Same column layout as the first diff closure, but a separate class.
 */
class DiffAMFBodyViewerClosure2 extends DiffJTreeTable {
    final DiffAMFBodyViewer owner;

    DiffAMFBodyViewerClosure2(DiffAMFBodyViewer amfDiffBodyViewer, TreeTableModel model) {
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
