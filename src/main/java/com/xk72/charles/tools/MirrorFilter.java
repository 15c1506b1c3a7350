/*
 * Saves the bodies of 200 responses for the tool's selected locations into a folder tree under the
 * configured save path. When the response header arrives, the file at host[_port]/directory/name
 * is emptied and created, with an empty name becoming index.html. The file is stored as an event
 * attribute keyed by this filter. Each body chunk is then appended to that file. update sets or
 * clears the save folder.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.ErrorMessages;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.logging.Level;

final class MirrorFilter extends ProxyAdapter implements CharlesToolFilter {

    /**
     * Null when the configured path does not exist or is not a folder, which turns mirroring off.
     */
    private File saveDirectory;
    private MirrorTool tool;

    private MirrorFilter(MirrorTool tool) {
        this.tool = tool;
    }

    MirrorFilter(MirrorTool tool, byte marker) {
        this(tool);
    }

    public void update(Configuration config) {
        MirrorTool$MirrorConfiguration mirrorConfiguration = (MirrorTool$MirrorConfiguration) config;

        saveDirectory = new File(mirrorConfiguration.getSavePath());
        if (!saveDirectory.exists() || !saveDirectory.isDirectory()) {
            saveDirectory = null;
        }
    }

    public void receivedResponseHeader(ProxyEvent e) {
        if (tool.matchesSelectedLocations(e.toLocation()) && saveDirectory != null) {
            int statusCode = ((HttpFields) e.getResponseHeader()).getResponseStatus();
            if (statusCode == 200) {
                // Requests the decoded body so that the chunks appended below are written decoded.
                e.setWantResponseBodyDecoded();

                String origPath = e.getPath();
                // The path is split at its last slash: /docs/a/page.html gives directory /docs/a/
                // and name page.html. A path ending in / gives an empty name. The name is taken
                // from getFile at the same index.
                int fileIndex = origPath.lastIndexOf('/');
                String relativeDirectory = origPath.substring(0, fileIndex + 1);
                String fileName = e.getFile().substring(fileIndex + 1);
                if (fileName.length() == 0) {
                    fileName = "index.html";
                }

                // For example, host example.com on port 8080 with directory /docs/ gives
                // example.com_8080/docs/ before the name is made safe.
                String dirName = e.getHost() + ((e.getPort() != -1) ? ("_" + e.getPort()) : "") + relativeDirectory;
                dirName = ErrorMessages.toSafeFileName(dirName, true);

                String simpleFileName = ErrorMessages.toSafeFileName(fileName, false);
                // The file name is cut to 255 characters, a common file-name length limit.
                if (simpleFileName.length() > 255) {
                    simpleFileName = simpleFileName.substring(0, 255);
                }

                try {
                    File dir = new File(saveDirectory, dirName);
                    dir.mkdirs();

                    File file = new File(dir, simpleFileName);
                    // Deleting first makes the file start empty, because each body chunk is
                    // appended.
                    file.delete();
                    file.createNewFile();

                    // Set only after the file exists; without this attribute,
                    // receivingResponseBody writes nothing.
                    e.setAttribute(MirrorFilter.this, file);
                } catch (IOException ioe) {
                    try {
                        // If building the URL also fails, the event's string form is logged
                        // instead.
                        MirrorTool.LOG.log(Level.SEVERE, "Mirror failed for \"" + e.toURL() + "\": " + ioe);
                    } catch (MalformedURLException e1) {
                        MirrorTool.LOG.log(Level.SEVERE, "Mirror failed for \"" + e.toString() + "\": " + ioe);
                    }
                }
            }
        }
    }

    public void receivingResponseBody(ProxyEvent e, byte[] buffer, int read) {
        File file = (File) e.getAttribute(MirrorFilter.this);
        if (file != null) {
            try {
                // Each chunk opens the file in append mode and closes it again, so the first read
                // bytes of buffer are added in arrival order.
                FileOutputStream out = new FileOutputStream(file, true);
                out.write(buffer, 0, read);
                out.close();
            } catch (IOException ioe) {
                try {
                    MirrorTool.LOG.log(Level.SEVERE, "Mirror failed for \"" + e.toURL() + "\": " + ioe);
                } catch (MalformedURLException e1) {
                    MirrorTool.LOG.log(Level.SEVERE, "Mirror failed for \"" + e.toString() + "\": " + ioe);
                }
            }
        }
    }

    public int getOrder() {
        return 200;
    }

}
