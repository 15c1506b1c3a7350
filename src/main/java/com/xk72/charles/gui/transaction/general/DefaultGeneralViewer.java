/*
 * Shows the tree built by a GeneralInfoProvider as a two-column tree table inside a scroll pane.
 * Each display call builds a new model and table and replaces the viewport's view, and clear
 * removes it. The provider decides the rows, and this class only lays them out.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeUtils;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableModel;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The overview as a name and value tree, every group open.
 */
public class DefaultGeneralViewer implements GeneralViewer {
    private final GeneralInfoProvider provider;
    private final JScrollPane component = new JScrollPane();

    public DefaultGeneralViewer(GeneralInfoProvider provider) {
        this.provider = provider;
        // Stores this viewer on the scroll pane under a client property key.
        component.putClientProperty("myClientProperty", this);
    }

    public Component getComponent() {
        return component;
    }

    public String getTitle() {
        return "Overview";
    }

    public boolean isAvailable() {
        return true;
    }

    public void display(ModelNode[] nodes) {
        // The provider's root becomes the model root; it is hidden below, so its children are the
        // top rows.
        DefaultTreeTableModel model = new DefaultTreeTableModel(provider.createInfo(nodes));
        model.addColumn("Name");
        model.addColumn("Value");
        JTreeTable table = new JTreeTable(model) {
            @Override
            public void doLayout() {
                TableColumns.packColumn(this, 0, 10);
                TableColumns.fillColumn(this, 1);
                super.doLayout();
            }
        };
        // The root is hidden, but root handles are shown, so top-level groups such as Timing can
        // still be collapsed.
        table.getTree().setRootVisible(false);
        table.getTree().setShowsRootHandles(true);
        table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
        // The listener is given column 1, the value column.
        table.addMouseListener(new ColumnMouseListener(1));
        TableColumns.configureColumns(table);
        // The whole tree is expanded, so every group opens already showing its rows.
        TreeUtils.expand(table.getTree(), true);
        component.setViewportView(table);
    }

    public void clear() {
        component.setViewportView(null);
    }
}
