/*
 * Builds empty sessions and reads session files into sessions, handing each finished session to
 * the context so it can be shown. A file's extension picks the importer, and the same filter
 * fields feed both that choice and the file choosers. Opening gives each file its own session.
 * Importing gathers every chosen file into one new session that reaches the context only if all of
 * them are read. The two actions show a multi-select chooser, pass the chosen files on, and report
 * any failure in a notice.
 */
package com.xk72.charles;

import com.xk72.charles.export.HarSessionImporter;
import com.xk72.charles.export.HttpTraceFormat;
import com.xk72.charles.export.PcapSessionImporter;
import com.xk72.charles.export.SerializedSessionImporter;
import com.xk72.charles.export.SessionImporter;
import com.xk72.charles.export.SessionImporter2;
import com.xk72.charles.export.SessionSazImporter;
import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.lib.ErrorMessages;
import com.xk72.charles.model.Session;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Makes new sessions and opens session files, choosing the importer by the file's extension.
 * Opening gives each file its own session; importing gathers the files into one new session.
 */
public class FileManager {
    /**
     * Only the import action logs its failures here; the open action prints its stack trace
     * instead.
     */
    static final Logger logger = Logger.getLogger("com.xk72.charles.FileManager");

    /**
     * Each filter serves twice: getImporter tests files against it in a fixed order, and both
     * actions offer it in their chooser. A new format needs a branch in getImporter and a line in
     * each action, or it can be shown but not read, or read but not shown.
     */
    final ExtensionFileFilter firstOpenFilter = new ExtensionFileFilter("chls", "Session Files");
    final ExtensionFileFilter secondOpenFilter = new ExtensionFileFilter("chlsx", "XML Session Files");
    final ExtensionFileFilter thirdOpenFilter = new ExtensionFileFilter("har", "HTTP Archive Files");
    final ExtensionFileFilter fourthOpenFilter = new ExtensionFileFilter("saz", "Fiddler Session Files");
    final ExtensionFileFilter fifthOpenFilter = new ExtensionFileFilter("trace", "HTTP Trace Files");
    final ExtensionFileFilter sixthOpenFilter = new ExtensionFileFilter("pcap", "Packet Capture Files");
    final ExtensionFileFilter seventhOpenFilter = new ExtensionFileFilter("cap", "Capture Files");
    final ExtensionFileFilter eighthOpenFilter = new ExtensionFileFilter("dmp", "tcpdump Files");
    final ExtensionFileFilter ninthOpenFilter = new ExtensionFileFilter("xml", "XML Files");

    /**
     * Each action keeps only this manager and reads its filters when it runs, so creating them
     * during field setup needs nothing else to be ready.
     */
    public final Action openAction = new OpenAction(this, "Open Session…", "Open a session file");
    public final Action importAction = new ImportAction(this, "Import…", "Import session files of other formats");

    private final CharlesContext context;

    FileManager(CharlesContext context) {
        this.context = context;
    }

    /**
     * No file is passed to the context, so this session has no file of its own to save back to.
     */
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
        // A directory or an unknown extension fails here, before any reading starts.
        SessionImporter importer = getImporter(file);
        Session session;
        try {
            // With no target session the importer builds and returns one, which is used as is.
            session = importer.importSession(file, null);
        } catch (RuntimeException e) {
            // an importer's parse failure, such as a HAR date it cannot read
            throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        // Only a .chls file stays tied to its file; a .chlsx or any other import opens with no
        // file, so saving it must ask for a place.
        context.sessionOpened(session, importer instanceof SerializedSessionImporter ? file : null);
        return session;
    }

    /**
     * Every file is tried; the first failure is thrown after the others are open.
     */
    public void openFiles(List<File> files) throws IOException {
        // Only the first failure is kept. For files a, b and c where b has an unknown extension
        // and c cannot be parsed, a is opened, c's error is dropped and b's is thrown. An empty
        // list opens nothing and throws nothing.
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
        // The session stays private until every file is read. If any file fails, the exception
        // leaves before sessionOpened, and the partly filled session is never shown.
        Session session = new Session();
        for (File file : files) {
            // This call is outside the try, so an unknown kind throws its own IOException rather
            // than the wrapped message below.
            SessionImporter importer = getImporter(file);
            try {
                // A .chls file always yields a whole session of its own, which is merged in. The
                // other importers write straight into the shared session and their return value is
                // ignored.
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
        // An empty array still opens a new, empty session.
        context.sessionOpened(session, null);
        return session;
    }

    /**
     * A fresh importer is made on each call. Directories are rejected whatever their name. Both
     * .chlsx and .xml go to the same XML importer. The .pcap, .cap and .dmp extensions all go to
     * the packet importer. Matching is whatever the filters' accept decides.
     */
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

    /**
     * Opens the chosen files, each into a session of its own.
     */
    static class OpenAction extends CharlesAction {
        final FileManager fileManager;

        OpenAction(FileManager fileManager, String name, String description) {
            super(name, description);
            this.fileManager = fileManager;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            JFileChooser jFileChooser = ChooserFactory.getChooser();
            // This combined filter takes the extensions of all nine kinds. It is added first and
            // set as the selected filter below, so the dialog opens showing every readable file.
            ExtensionFileFilter extensionFileFilter = new ExtensionFileFilter();
            extensionFileFilter.addExtensions(this.fileManager.firstOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.secondOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.thirdOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.fifthOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.fourthOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.sixthOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.seventhOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.eighthOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.ninthOpenFilter.getExtensions());
            extensionFileFilter.setDescription("All Available");
            extensionFileFilter.setExtensionListInDescription(false);
            jFileChooser.addChoosableFileFilter(extensionFileFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.firstOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.secondOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.thirdOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.fifthOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.fourthOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.sixthOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.seventhOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.eighthOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.ninthOpenFilter);
            jFileChooser.setFileFilter(extensionFileFilter);
            // Without multi-selection, getSelectedFiles would not return every file the user
            // picked.
            jFileChooser.setMultiSelectionEnabled(true);
            // The dialog is parented to whichever window has focus when the action fires.
            int n = jFileChooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
            // On cancel or a dialog error nothing happens.
            if (n == JFileChooser.APPROVE_OPTION) {
                try {
                    // Files before and after a failing one are still opened. The notice shows only
                    // the first error.
                    this.fileManager.openFiles(Arrays.asList(jFileChooser.getSelectedFiles()));
                } catch (Exception e) {
                    e.printStackTrace();
                    ExtendedJOptionPane.showNotice(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Charles could not open this file due to the following error: " + ErrorMessages.describe(e), "Open Failed", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Builds the same chooser as the open action but merges the chosen files into one session
     * instead of one per file.
     */
    static class ImportAction extends CharlesAction {
        final FileManager fileManager;

        ImportAction(FileManager fileManager, String name, String description) {
            super(name, description);
            this.fileManager = fileManager;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            JFileChooser jFileChooser = ChooserFactory.getChooser();
            // Built here on each run, as in the open action. A change to the set of kinds must be
            // made in both places.
            ExtensionFileFilter extensionFileFilter = new ExtensionFileFilter();
            extensionFileFilter.addExtensions(this.fileManager.firstOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.secondOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.thirdOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.fifthOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.fourthOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.sixthOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.seventhOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.eighthOpenFilter.getExtensions());
            extensionFileFilter.addExtensions(this.fileManager.ninthOpenFilter.getExtensions());
            extensionFileFilter.setDescription("All Available");
            extensionFileFilter.setExtensionListInDescription(false);
            jFileChooser.addChoosableFileFilter(extensionFileFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.firstOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.secondOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.thirdOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.fifthOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.fourthOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.sixthOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.seventhOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.eighthOpenFilter);
            jFileChooser.addChoosableFileFilter(this.fileManager.ninthOpenFilter);
            jFileChooser.setFileFilter(extensionFileFilter);
            jFileChooser.setMultiSelectionEnabled(true);
            int n = jFileChooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
            // On cancel or a dialog error nothing happens.
            if (n == JFileChooser.APPROVE_OPTION) {
                try {
                    // Unlike opening, one unreadable file means no session is opened at all, and
                    // files after it are never read.
                    this.fileManager.importFiles(jFileChooser.getSelectedFiles());
                } catch (Exception e) {
                    FileManager.logger.log(Level.WARNING, "Import Failed", e);
                    // The notice carries only the described error, where the open action adds a
                    // leading sentence.
                    ExtendedJOptionPane.showNotice(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), ErrorMessages.describe(e), "Import Failed", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
}
