/*
 * Loads a session that was written with Java serialization from a file, and only as a new session,
 * so a non-null existing session is rejected. Classes are filtered before the object is read, and
 * the stream is closed whether or not reading succeeds.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

public final class SerializedSessionImporter implements SessionImporter {
	@Override
	public final Session importSession(File file, Session existingSession) throws IOException {
		if (existingSession != null) {
			throw new IllegalArgumentException("SerializedSessionImporter doesn't support import into an existing session");
		}
		
        ObjectInputStream ois = new SerializedSessionInputStream(new FileInputStream(file));
        // a session holds only the proxy's own model, plain Java values and the exceptions of failed transactions
        final ObjectInputFilter model = ObjectInputFilter.Config.createFilter("com.xk72.**;java.lang.*;java.util.*;java.net.*;!*");
        ois.setObjectInputFilter(info -> info.serialClass() != null && Throwable.class.isAssignableFrom(info.serialClass()) ? ObjectInputFilter.Status.ALLOWED : model.checkInput(info));
        try {
			return (Session) ois.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException("Failed to load session file: " + e);
		} finally {
			ois.close();
		}
	}
}
