/*
 * Saves the successful response bodies found under one or more model nodes into a directory tree
 * the user picks, one file per response. actionPerformed first finds a common ancestor of the
 * nodes and gathers transactions with collectResponses. It then plans file names relative to that
 * ancestor with buildDirectoryPath, settling name clashes by adding the query or by asking the
 * user. Last, it writes the planned files under a progress monitor, with overwrite prompts.
 * filesToSave keeps the write order and fileMap maps each planned file to its transaction.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.lib.ErrorMessages;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class SaveTransactionsAction extends AbstractAction {
    private final ModelNode[] nodes;

    /**
     * These policy values are shared by the duplicate-response prompt and the overwrite prompt.
     * PROMPT means ask again. SAVE_ALL also stands for Replace All while files are written.
     */
    private static final int PROMPT = 0;
    private static final int SAVE_LAST = 1;
    private static final int SAVE_FIRST = 2;
    private static final int SAVE_ALL = 3;

    public SaveTransactionsAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public SaveTransactionsAction(ModelNode[] nodes) {
        super("Save All…");

        this.nodes = nodes;
    }

    public void actionPerformed(ActionEvent e) {
        // A null or empty selection does nothing.
        if (nodes == null || nodes.length <= 0)
            return;
        // nearest ancestor of the first node's parent that contains all nodes, or null if none
        ModelNode highestNode = null;
        // Each candidate is tested against the other nodes; a candidate is kept only if every
        // other node lies within it. With a single node the inner loop never runs, so that node's
        // parent is chosen. Two transactions under the same Path p give p, and their file paths
        // then start below p.
        out:
        for (ModelNode node = nodes[0].getParent(); node != null; node = node.getParent()) {
            for (int i = 1; i < nodes.length; i++)
                if (!isWithin(node, nodes[i]))
                    continue out;
            highestNode = node;
            break;
        }

        List transactions = new ArrayList();
        // Records visited nodes, so a node reached twice, once selected itself and once inside a
        // selected path, is collected only once.
        Map map = new HashMap();
        for (int i = 0; i < nodes.length; i++)
            collectResponses(transactions, map, nodes[i]);

        try {
            JFileChooser chooser = ChooserFactory.getChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogTitle("Select a directory to save into");
            chooser.setApproveButtonText("Select");
            int result = chooser.showOpenDialog((Component) e.getSource());
            if (result != JFileChooser.APPROVE_OPTION)
                return;
            File dir = chooser.getSelectedFile();
            if (!dir.isDirectory()) {
                ExtendedJOptionPane.showMessageDialog((Component) e.getSource(), "Invalid directory selected. Please select a directory to save into.", "Save All", JOptionPane.ERROR_MESSAGE);
                return;
            }

            List filesToSave = new ArrayList();
            Map fileMap = new HashMap();
            // The chosen policy lasts for the whole planning loop, so the user is asked about
            // duplicates once per save.
            int fileResponsePolicy = PROMPT;
            for (Iterator i = transactions.iterator(); i.hasNext(); ) {
                Transaction t = (Transaction) i.next();
                byte[] body = t.getDecodedResponseBody();
                // Responses without a decoded body get no file.
                if (body == null)
                    continue;
                String path = buildDirectoryPath(highestNode, t);
                File file = new File(dir, path);
                // The first transaction to produce a name takes it directly.
                if (!fileMap.containsKey(file)) {
                    filesToSave.add(file);
                    fileMap.put(file, t);
                    continue;
                }

                /* we already have a file for this transaction */
                Transaction existingResponse = (Transaction) fileMap.get(file);
                if (existingResponse != null && existingResponse.getQuery() != null) {
                    /* move the earlier response to a name that includes its query */
                    File existingFile = new File(dir, appendQuery(path, existingResponse));
                    filesToSave.set(filesToSave.indexOf(file), existingFile);
                    fileMap.put(existingFile, existingResponse);
                    fileMap.put(file, null);
                }
                // A query on the current transaction gives it its own query-suffixed name.
                if (t.getQuery() != null)
                    file = new File(dir, appendQuery(path, t));

                // The name is free, either never planned or vacated by the move above, so the
                // transaction takes it.
                if (fileMap.get(file) == null) {
                    filesToSave.add(file);
                    fileMap.put(file, t);
                    continue;
                }

                // Only a real clash reaches this prompt. The answer then applies to every later
                // clash, and Cancel or closing the dialog abandons the save before any file is
                // written.
                if (fileResponsePolicy == PROMPT) {
                    int response = ExtendedJOptionPane.showOptionDialog((Component) e.getSource(), "Multiple responses for the same file exist.\"" + file.getAbsolutePath() + "\" already exists.", "Duplicate Responses", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Save Last", "Save First", "Save All", "Cancel"}, "Save Last");
                    if (response == 0)
                        fileResponsePolicy = SAVE_LAST;
                    else if (response == 1)
                        fileResponsePolicy = SAVE_FIRST;
                    else if (response == 2)
                        fileResponsePolicy = SAVE_ALL;
                    else
                        return; // cancel
                }

                // SAVE_FIRST has no case, so the later transaction is dropped and the first keeps
                // the file.
                switch (fileResponsePolicy) {
                    case SAVE_ALL:
                        String fileName = file.getName();
                        int dotPos = fileName.lastIndexOf('.');
                        String fileExtension = "";
                        String fileNamePrefix = fileName;
                        if (dotPos != -1) {
                            fileExtension = fileName.substring(dotPos);
                            fileNamePrefix = fileName.substring(0, dotPos);
                        }
                        // Numbers are tried from 1 upward until a name is unused. If page.html and
                        // page1.html are both taken, the next copy becomes page2.html.
                        for (int ni = 1; fileMap.containsKey(file); ni++)
                            file = new File(file.getParentFile(), fileNamePrefix + ni + fileExtension);
                        filesToSave.add(file);
                        fileMap.put(file, t);
                        break;
                    case SAVE_LAST:
                        // The later transaction replaces the earlier one for an already planned
                        // file, without adding a second entry.
                        fileMap.put(file, t);
                        break;
                }
            }

            int progress = 0;
            int fileCount = 0;
            int overwritePolicy = PROMPT;
            // The monitor's range is the number of planned files, and it advances by one per file.
            ProgressMonitor pd = new ProgressMonitor((Component) e.getSource(), "Saving files…", "", 0, filesToSave.size());
            try {
                // Cancelling the progress monitor stops the loop; files already written stay on
                // disk.
                for (Iterator i = filesToSave.iterator(); i.hasNext() && !pd.isCanceled(); /* */) {
                    File path = (File) i.next();
                    Transaction t = (Transaction) fileMap.get(path);
                    progress++;
                    pd.setProgress(progress);
                    pd.setNote(t.getFileName());

                    // The prompt appears for each existing file until Replace All switches to
                    // SAVE_ALL. Skip moves on to the next file, and Cancel or closing the dialog
                    // stops all writing.
                    if (overwritePolicy != SAVE_ALL && path.exists()) {
                        int response = ExtendedJOptionPane.showOptionDialog((Component) e.getSource(), "A file named \"" + path.getAbsolutePath() + "\" already exists.", "Replace Existing File", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Replace All", "Replace", "Skip", "Cancel"}, "Replace All");
                        if (response == 0) {
                            overwritePolicy = SAVE_ALL;
                        } else if (response == 1) {
                            /* step through */
                        } else if (response == 2)
                            continue;
                        else
                            break;
                    }

                    // The body is decoded again here; it is not reused from planning.
                    byte[] body = t.getDecodedResponseBody();
                    // Creates the host and path directories as needed.
                    path.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(path);
                    try {
                        fos.write(body);
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    // Only files actually written are counted; skipped files are not.
                    fileCount++;
                }
            } finally {
                pd.close();
            }

            // The message also appears when every existing file was skipped or writing stopped
            // before the first file.
            if (fileCount == 0)
                ExtendedJOptionPane.showMessageDialog((Component) e.getSource(), "No responses were found to save.", "Save All", JOptionPane.ERROR_MESSAGE);
        } catch (IOException ignored) {
            // An IOException during planning or writing ends the whole save; files already written
            // stay on disk.
            ExtendedJOptionPane.showNotice((Component) e.getSource(), ignored, "Save All", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Depth-first over the children of Path nodes. Only Transactions whose status equals 80 and
     * whose response status is 2xx are kept: 200 and 204 pass, while 304 is dropped because
     * 304/100 is 3. Nodes of any other type are marked as seen, but their children are not
     * visited.
     */
    private static void collectResponses(List list, Map seen, ModelNode node) {
        if (seen.containsKey(node))
            return;
        seen.put(node, Boolean.TRUE);
        if (node instanceof Path) {
            List children = ((Path) node).getChildren();
            for (Iterator i = children.iterator(); i.hasNext(); ) {
                node = (ModelNode) i.next();
                collectResponses(list, seen, node);
            }
        } else if (node instanceof Transaction) {
            Transaction t = (Transaction) node;
            if (t.getStatus() == 80 && t.getResponseStatus() / 100 == 2)
                list.add(t);
        }
    }

    /**
     * Walks up from the transaction to highestNode and prepends one segment per node, so the
     * result is relative to highestNode; a null highestNode walks up to the root. For host h with
     * port 8080, path api and transaction users, the result is the safe form of h_8080/api/users.
     * Nodes of other types add no segment.
     */
    private static String buildDirectoryPath(ModelNode highestNode, ModelNode node) {
        StringBuffer path = new StringBuffer();
        while (node != highestNode) {
            if (node instanceof Transaction) {
                String transactionPath = SaveBodyAction.fileNameFor((Transaction) node);
                // An empty last segment becomes index.html, and names over 200 characters are cut
                // to their first 200.
                if (transactionPath.length() == 0)
                    transactionPath = "index.html";
                if (transactionPath.length() > 200)
                    transactionPath = transactionPath.substring(0, 200);
                path.insert(0, transactionPath);
            } else if (node instanceof Host) {
                Host host = (Host) node;
                // The port is added only when it is not -1.
                path.insert(0, ErrorMessages.toSafeFileName(host.getHostName() + (host.getPort() != -1 ? "_" + host.getPort() : "") + "/", true));
            } else if (node instanceof Path) {
                path.insert(0, ErrorMessages.toSafeFileName(((Path) node).getPathName() + "/", true));
            }
            node = node.getParent();
        }
        return path.toString();
    }

    /**
     * True when parent is the child itself or one of its ancestors; the walk stops at null when it
     * is neither.
     */
    private static boolean isWithin(ModelNode parent, ModelNode child) {
        while (child != parent && child != null)
            child = child.getParent();
        return child != null;
    }

    /**
     * Only the ?query part goes through safe-name conversion; the path is appended unchanged.
     */
    private static String appendQuery(String path, Transaction t) {
        return path + ErrorMessages.toSafeFileName("?" + t.getQuery(), false);
    }

}
