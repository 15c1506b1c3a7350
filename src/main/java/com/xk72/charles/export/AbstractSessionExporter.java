package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.TransactionCollector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An exporter that writes the transactions of a session, or of any selection of them, in its
 * format; a subclass writes the transactions and names the format.
 */
public abstract class AbstractSessionExporter implements TransactionExporter {

	public abstract void exportTransactions(TransactionCollector collector, OutputStream out) throws IOException;

	/**
	 * Neither flushes nor closes out; the caller owns the stream.
	 */
	public void exportToStream(Session session, OutputStream out) throws IOException {
		TransactionCollector collector = new TransactionCollector();
		collector.addNode(session);
		exportTransactions(collector, out);
	}

	/**
	 * Closing in finally also flushes the buffer; if the export fails, a partly written file is
	 * left.
	 */
	public final void exportToFile(Session session, File file) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			// Goes through exportToStream, so a subclass that overrides it also changes file
			// exports.
			exportToStream(session, out);
		} finally {
			out.close();
		}
	}

	public final void export(TransactionCollector collector, File file) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			export(collector, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Flushes but does not close; the caller closes out.
	 */
	public final void export(TransactionCollector collector, OutputStream out) throws IOException {
		exportTransactions(collector, out);
		out.flush();
	}

	/**
	 * The file extension identifies the format.
	 */
	public String getFormatId() {
		return getFileExtension();
	}
}
