package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Export sessions from Charles.
 */
public interface SessionExporter {
    /**
     * Exports a Session (and its children) to the specified output
     * stream.
     *
     * @param out The stream to serialise into
     * @throws IOException If an I/O error occurs writing into the output
     * stream.
     */
	void exportToStream(Session session, OutputStream out) throws IOException;
    
    /**
     * Exports a Session (and its children) to the specified File.
     *
     * @param file where to serialise to
     * @throws IOException If an I/O error occurs.
     */
	void exportToFile(Session session, File file) throws IOException;
    
    /**
     * Identifies the format of this exporter
     *
     * @return the format identifier
     */
    String getFormatId();
    
    /**
     * Returns the suffix to use for exported files
     *
     * @return The file extension to use
     */
    String getFileExtension();
    
    /**
     * Gets the name of the format, eg. "Comma Separated File"
     *
     * @return a name suitable for the gui
     */
    String getDisplayName();
}
