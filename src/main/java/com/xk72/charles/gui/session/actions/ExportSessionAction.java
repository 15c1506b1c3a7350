/*
 * Exports the whole session given at construction, using whichever exporter matches the file type
 * the user chose in the inherited dialog.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.export.TransactionExporter;
import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;

/**
 * Exports a whole session.
 */
public class ExportSessionAction extends AbstractExportAction {
    private final Session session;

    public ExportSessionAction(Session session) {
        super("Export Session\u2026");
        this.session = session;
    }

    public void doExport(TransactionExporter exporter, File file) throws IOException {
        exporter.exportToFile(session, file);
    }
}
