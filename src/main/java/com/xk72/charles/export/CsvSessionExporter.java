/*
 * Writes the collected transactions as a CSV table: one header record, then one record per
 * transaction, ordered by start time. exportTransactions writes the headers and loops, and
 * writeTransactionRow fills a row. Each branch in a row writes exactly one field or an empty one,
 * so every row keeps the 25 columns of the header in the same order.
 */
package com.xk72.charles.export;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.model.TransactionTimings;
import com.xk72.util.CsvWriter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CsvSessionExporter extends AbstractSessionExporter {
	private static String fileExtension = "csv";
	private static String displayName = "Comma Separated File";
	
	/**
	 * Shared by every row this exporter writes; a date such as 5 March at 14:07:09 appears as "05
	 * Mar 2024 14:07:09"-style text.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	private final SizeFormatter sizeFormatter = new SizeFormatter();
	
	@Override
	public final String getFileExtension() {
		return CsvSessionExporter.fileExtension;
	}

	@Override
	public final String getDisplayName() {
		return CsvSessionExporter.displayName;
	}
	
	@Override
	public final void exportTransactions(TransactionCollector tc, OutputStream out) {
		List<Transaction> transactions = tc.getTransactions();
		
		// Sorts the list returned by the collector in place before any row is written, so rows
		// come out by start time.
		Collections.sort(transactions, new StartTimeComparator());
		
		CsvWriter writer = new CsvWriter(new PrintWriter(out));
		
		// The order of these 25 headers must match the order of fields in writeTransactionRow;
		// adding a column means adding it in both places at the same position.
		writer.field((Object) "URL");
		writer.field((Object) "Status");
		writer.field((Object) "Response Code");
		writer.field((Object) "Protocol");
		writer.field((Object) "Method");
		writer.field((Object) "Content-Type");
		writer.field((Object) "Client Address");
		writer.field((Object) "Remote Address");
		writer.field((Object) "Exception");
		writer.field((Object) "Request Start Time");
		writer.field((Object) "Request End Time");
		writer.field((Object) "Response Start Time");
		writer.field((Object) "Response End Time");
		writer.field((Object) "Duration (ms)");
		writer.field((Object) "Request Duration (ms)");
		writer.field((Object) "Response Duration (ms)");
		writer.field((Object) "Latency (ms)");
		writer.field((Object) "Speed (KB/s)");
		writer.field((Object) "Response Speed (KB/s)");
		writer.field((Object) "Request Header Size (bytes)");
		writer.field((Object) "Request Body Size (bytes)");
		writer.field((Object) "Response Header Size (bytes)");
		writer.field((Object) "Response Body Size (bytes)");
		writer.field((Object) "Request Compression");
		writer.field((Object) "Response Compression");
		writer.endRecord();
		
		for (Transaction t : transactions) {
			writeTransactionRow(t, writer);
		}
		
		// Nothing is written to the stream is ensured until this flush; the stream itself is left
		// open for the caller.
		writer.flush();
	}
	
	@SuppressWarnings("nls")
	private void writeTransactionRow(Transaction t, CsvWriter writer) {
		writer.field((Object) t.toString());
		writer.field((Object) Transaction.statusName(t.getStatus()));
		writer.field(Integer.valueOf(t.getResponseStatus()));
		writer.field((Object) t.getProtocol());
		writer.field((Object) t.getMethod());
		// Without a response header there is no content type, and an empty field stands in its
		// place to hold the column.
		if (t.getResponseHeader() != null) {
			String contentType = ContentHeaders.getContentType(t.getResponseHeader());
			if (contentType != null) {
				writer.field((Object) contentType);
			}
			else {
				writer.emptyField();
			}
		} else {
			writer.emptyField();
		}
		writer.field(t.getClientAddress() != null ? (Object) t.getClientAddress().toString() : "");
		writer.field(t.getRemoteAddress() != null ? (Object) t.getRemoteAddress().toString() : "");
		if (t.getException() != null) {
			writer.field((Object) t.getException().toString());
		} else {
			writer.emptyField();
		}
		// formatDate gives null for a missing time, so these four fields receive null rather than
		// an empty string.
		writer.field(formatDate(t.getStartTime()));
		writer.field(formatDate(t.getRequestCompleteTime()));
		writer.field(formatDate(t.getResponseBeginTime()));
		writer.field(formatDate(t.getEndTime()));
		// Kept in a local because the speed column below divides by it; the four duration calls
		// fill Duration, Request Duration, Response Duration and Latency in that order.
		Long totalDuration = TransactionTimings.totalDuration(t, null);
		writer.field(totalDuration);
		writer.field(TransactionTimings.requestDuration(t, null));
		Long responseToEndDuration = TransactionTimings.responseToEndDuration(t, null);
		writer.field(responseToEndDuration);
		writer.field(TransactionTimings.responseDuration(t, null));
		if (totalDuration != null) {
			if (t.hasResponseBody()) {
				// Bytes per millisecond scaled to KB/s: 20480 bytes over 2000 ms gives 20480 / 2.0
				// / 1024 = 10.0.
				writer.field(Float.valueOf(t.getTotalSize() / (totalDuration.longValue() / 1000.0F) / 1024.0F));
			}
			else {
				writer.emptyField();
			}
		}
		else {
			writer.emptyField();
		}
		if (responseToEndDuration != null) {
			if (t.hasResponseBody()) {
				// Same formula using only the response size and the response-to-end time, so it
				// fills the Response Speed column.
				writer.field(Float.valueOf(t.getTotalResponseSize() / (responseToEndDuration.longValue() / 1000.0F) / 1024.0F));
			}
			else {
				writer.emptyField();
			}
		}
		else {
			writer.emptyField();
		}
		// A header size is written only when the header exists; body sizes depend on the body
		// flags instead.
		if (t.getRequestHeader() != null) {
			writer.field(Integer.valueOf(t.getRequestHeaderSize()));
		} else {
			writer.emptyField();
		}
		if (t.hasRequestBody()) {
			writer.field(Long.valueOf(t.getRequestSize()));
		}
		else {
			writer.emptyField();
		}
		if (t.getResponseHeader() != null) {
			writer.field(Integer.valueOf(t.getResponseHeaderSize()));
		} else {
			writer.emptyField();
		}
		if (t.hasResponseBody()) {
			writer.field(Long.valueOf(t.getResponseSize()));
		} else {
			writer.emptyField();
		}
		// Compression is reported only when a content encoding is set, comparing the encoded size
		// with the decoded size.
		if (t.getRequestContentEncoding() != null) {
			writer.field((Object) sizeFormatter.formatCompression(t.getRequestSize(), t.getDecodedRequestSize()));
		} else {
			writer.emptyField();
		}
		if (t.getResponseContentEncoding() != null) {
			writer.field((Object) sizeFormatter.formatCompression(t.getResponseSize(), t.getDecodedResponseSize()));
		} else {
			writer.emptyField();
		}
		
		writer.endRecord();
	}
	
	private Object formatDate(Date date) {
		if (date != null) {
			return dateFormat.format(date);
		}
		else {
			return null;
		}
	}
}
