package com.xk72.charles;

import com.xk72.charles.export.HarSessionImporter;
import com.xk72.charles.export.HttpTraceFormat;
import com.xk72.charles.export.PcapSessionImporter;
import com.xk72.charles.export.SerializedSessionImporter;
import com.xk72.charles.export.SessionImporter;
import com.xk72.charles.export.SessionImporter2;
import com.xk72.charles.export.SessionSazImporter;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;

/**
 * Makes new sessions and opens session files, choosing the importer by the file's extension.
 * Opening gives each file its own session; importing gathers the files into one new session.
 */
public class FileManager {
    static final Logger logger = Logger.getLogger("com.xk72.charles.FileManager");

    final ExtensionFileFilter firstOpenFilter = new ExtensionFileFilter("chls", "Session Files");
    final ExtensionFileFilter secondOpenFilter = new ExtensionFileFilter("chlsx", "XML Session Files");
    final ExtensionFileFilter thirdOpenFilter = new ExtensionFileFilter("har", "HTTP Archive Files");
    final ExtensionFileFilter fourthOpenFilter = new ExtensionFileFilter("saz", "Fiddler Session Files");
    final ExtensionFileFilter fifthOpenFilter = new ExtensionFileFilter("trace", "HTTP Trace Files");
    final ExtensionFileFilter sixthOpenFilter = new ExtensionFileFilter("pcap", "Packet Capture Files");
    final ExtensionFileFilter seventhOpenFilter = new ExtensionFileFilter("cap", "Capture Files");
    final ExtensionFileFilter eighthOpenFilter = new ExtensionFileFilter("dmp", "tcpdump Files");
    final ExtensionFileFilter ninthOpenFilter = new ExtensionFileFilter("xml", "XML Files");

    public final Action openAction = new CharlesFileManager$1(this, "Open Session…", "Open a session file");
    public final Action importAction = new CharlesFileManager$2(this, "Import…", "Import session files of other formats");

    private final CharlesContext context;

    FileManager(CharlesContext context) {
        this.context = context;
    }

    public Session newSession() {
        Session session = new Session();
        context.sessionOpened(session, null);
        return session;
    }

    /**
     * Only a file of the program's own format keeps its file, so saving it writes back there.
     *
     * @throws IOException for a file of an unknown kind or one that cannot be read
     */
    public Session openFile(File file) throws IOException {
        SessionImporter importer = getImporter(file);
        Session session;
        try {
            session = importer.importSession(file, null);
        } catch (RuntimeException e) {
            // an importer's parse failure, such as a HAR date it cannot read
            throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        context.sessionOpened(session, importer instanceof SerializedSessionImporter ? file : null);
        return session;
    }

    /**
     * Every file is tried; the first failure is thrown after the others are open.
     */
    public void openFiles(List<File> files) throws IOException {
        IOException failure = null;
        for (File file : files) {
            try {
                openFile(file);
            } catch (IOException e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * All the files go into one new session.
     */
    public Session importFiles(File[] files) throws IOException {
        Session session = new Session();
        for (File file : files) {
            SessionImporter importer = getImporter(file);
            try {
                if (importer instanceof SerializedSessionImporter) {
                    session.addSession(importer.importSession(file, null));
                } else {
                    importer.importSession(file, session);
                }
            } catch (RuntimeException e) {
                // an importer's parse failure, such as a HAR date it cannot read
                throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
            }
        }
        context.sessionOpened(session, null);
        return session;
    }

    private SessionImporter getImporter(File file) throws IOException {
        if (!file.isDirectory()) {
            if (firstOpenFilter.accept(file)) {
                return new SerializedSessionImporter();
            } else if (secondOpenFilter.accept(file) || ninthOpenFilter.accept(file)) {
                return new SessionImporter2();
            } else if (thirdOpenFilter.accept(file)) {
                return new HarSessionImporter();
            } else if (fourthOpenFilter.accept(file)) {
                return new SessionSazImporter();
            } else if (fifthOpenFilter.accept(file)) {
                return new HttpTraceFormat();
            } else if (sixthOpenFilter.accept(file) || seventhOpenFilter.accept(file) || eighthOpenFilter.accept(file)) {
                return new PcapSessionImporter();
            }
        }
        throw new IOException("Unknown kind of file: " + file);
    }

    static void access$1100(FileManager fileManager, File[] files) throws IOException {
        fileManager.openFiles(Arrays.asList(files));
    }

    static void access$1200(FileManager fileManager, File[] files) throws IOException {
        fileManager.importFiles(files);
    }
}
