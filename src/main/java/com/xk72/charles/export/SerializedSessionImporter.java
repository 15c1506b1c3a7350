package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public final class SerializedSessionImporter implements SessionImporter {
	@Override
	public final Session importSession(File file, Session existingSession) throws IOException {
		// Only loading into a new session is supported; an existing session is rejected.
		if (existingSession != null) {
			throw new IllegalArgumentException("SerializedSessionImporter doesn't support import into an existing session");
		}
		
        ObjectInputStream ois = new SerializedSessionInputStream(new FileInputStream(file));
        try {
			return (Session) ois.readObject();
		} catch (ClassNotFoundException e) {
			// Keeps only the message of the ClassNotFoundException, not the exception as a cause.
			throw new IOException("Failed to load session file: " + e);
		} finally {
			ois.close();
		}
	}
}
