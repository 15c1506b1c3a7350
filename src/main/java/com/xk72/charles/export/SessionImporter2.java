/*
 * Parses a session XML file with SimpleSaxParser, letting a SessionXmlHandler fill the given
 * session, or a new one when none is passed, and returns that session.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.lib.SimpleSaxParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a session from the XML that TransactionExporter2 writes.
 */
public final class SessionImporter2 implements SessionImporter {
	@Override
	public final Session importSession(File file, Session session) throws IOException {
		if (session == null) {
			session = new Session();
		}
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			new SimpleSaxParser(new SessionXmlHandler(this, session)).parse(new InputSource(in));
		} catch (SAXException e) {
			// SAX errors surface as IOException with the file named, so callers handle a single
			// exception type; the stream is still closed by the finally block.
			throw new IOException("Failed to read " + file + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
		return session;
	}
}
