/*
 * Declares export of a transaction collector's contents either to a named file or to an open
 * output stream.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.TransactionCollector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface TransactionExporter extends SessionExporter
{
    void export(final TransactionCollector collector, final File file) throws IOException;

    void export(final TransactionCollector collector, final OutputStream out) throws IOException;
}
