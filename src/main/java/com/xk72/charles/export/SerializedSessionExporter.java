/*
 * Writes a session as a single Java-serialized object graph. exportTransactions first gathers
 * clones of the collected transactions into a fresh Session, then hands it to exportToStream.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes sessions as serialized Java objects, the Charles session file format.
 */
public class SerializedSessionExporter extends AbstractSessionExporter {
	private static String description = "Charles Session File";
	private static String fileExtension = "chls";
	
	@Override
	public final void exportToStream(Session session, OutputStream out) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(session);
		// Closing the object stream also closes the caller's stream, so out cannot be written to
		// after this returns.
		oos.close();
	}

	@Override
	public final void exportTransactions(TransactionCollector transactions, OutputStream out) throws IOException {
		Session session = new Session();
		
		for (Transaction transaction : transactions.getTransactions()) {
			@SuppressWarnings("unchecked")
			Transaction clonedTransaction = (Transaction) transaction.clone();
			session.addTransaction(clonedTransaction);
		}
		
		exportToStream(session, out);
	}

	@Override
	public final String getFileExtension() {
		return fileExtension;
	}

	@Override
	public final String getDisplayName() {
		return description;
	}

}
