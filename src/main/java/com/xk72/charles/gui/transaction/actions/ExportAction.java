/*
 * Exports the transactions found under one or more model nodes to a file. The base export action
 * supplies the exporter and the target file to doExport. doExport gathers the nodes into a
 * collector and hands that collector to the exporter.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.export.TransactionExporter;
import com.xk72.charles.gui.session.actions.AbstractExportAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TransactionCollector;

import java.io.File;
import java.io.IOException;

public class ExportAction extends AbstractExportAction {
    private final ModelNode[] nodes;

    public ExportAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public ExportAction(ModelNode[] nodes) {
        super("Export…");

        this.nodes = nodes;
    }

    /**
     * An IOException from the exporter is passed on to the caller.
     */
    public void doExport(TransactionExporter ta, File file) throws IOException {
        TransactionCollector tc = new TransactionCollector();
        tc.addNodes(nodes);
        ta.export(tc, file);
    }
}
