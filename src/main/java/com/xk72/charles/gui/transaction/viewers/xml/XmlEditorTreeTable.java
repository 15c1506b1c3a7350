/*
 * A tree table for the XML editor that holds a reference to its owning editor viewer and
 * re-applies the TableColumns sizing before each normal layout.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

class XmlEditorTreeTable extends JTreeTable {

  final XmlEditorViewer owner;

  XmlEditorTreeTable(XmlEditorViewer owner, TreeTableModel treeTableModel){
    super(treeTableModel);
    this.owner = owner;
  }

  @Override
  public void doLayout() {
    // Runs before super.doLayout so the column widths are set again on every layout pass, as in
    // XMLTreeTable.
    TableColumns.packColumns(this, 0, 5);
    TableColumns.fillColumn(this, 2);
    super.doLayout();
  }
}
