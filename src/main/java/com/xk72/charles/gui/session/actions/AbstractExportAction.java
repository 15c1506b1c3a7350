/*
 * Builds a save dialog that offers one file filter per exporter and no all-files option, and maps
 * each filter back to its exporter. When the user picks a file, the FileSaver callback looks up
 * the exporter for the chosen filter and passes it, with the file, to doExport. Subclasses
 * implement doExport to say what gets exported.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.export.CsvSessionExporter;
import com.xk72.charles.export.FiddlerSazExporter;
import com.xk72.charles.export.HarExporter;
import com.xk72.charles.export.HttpTraceFormat;
import com.xk72.charles.export.SerializedSessionExporter;
import com.xk72.charles.export.TransactionExporter;
import com.xk72.charles.export.TransactionExporter2;
import com.xk72.charles.export.XmlSummaryExporter;
import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileSaver;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Asks for a file and a format, then exports to it with the exporter of that format.
 */
public abstract class AbstractExportAction extends AbstractAction {

    public AbstractExportAction(String name) {
        super(name);
    }

    /**
     * Creates new exporter instances on each call, so each dialog gets its own. The order here is
     * the order in which the filters are added to the dialog.
     */
    private static TransactionExporter[] exporters() {
        return new TransactionExporter[]{new SerializedSessionExporter(), new TransactionExporter2(), new XmlSummaryExporter(),
                new HarExporter(), new CsvSessionExporter(), new HttpTraceFormat(), new FiddlerSazExporter()};
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = ChooserFactory.getChooser();
        chooser.setDialogTitle("Export");
        chooser.setAcceptAllFileFilterUsed(false);
        // Keyed by the filter objects added to the chooser, so the filter that saveFile passes
        // back can be mapped to its exporter.
        final Map<FileFilter, TransactionExporter> byFilter = new HashMap<FileFilter, TransactionExporter>();
        for (TransactionExporter exporter : exporters()) {
            ExtensionFileFilter filter = new ExtensionFileFilter(exporter.getFileExtension(), exporter.getDisplayName());
            byFilter.put(filter, exporter);
            chooser.addChoosableFileFilter(filter);
        }
        // Preselects the first choosable filter, with the all-files filter turned off, instead of
        // leaving the choice to the chooser.
        chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
        ChooserFactory.saveFile(chooser, new FileSaver() {
            public boolean save(File file, FileFilter filter) throws IOException {
                // An IOException from doExport propagates to saveFile. True is returned only after
                // the export finishes.
                doExport(byFilter.get(filter), file);
                return true;
            }
        });
    }

    /**
     * Writes, with the given exporter, whatever the subclass exports to the file.
     */
    public abstract void doExport(TransactionExporter exporter, File file) throws IOException;
}
