/*
 * Contract for reading a file's contents into a given or new Session.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;

public interface SessionImporter {
   Session importSession(File file, Session session) throws IOException;
}
