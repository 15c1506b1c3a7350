/*
 * Sorts incoming transactions into a tree of Host nodes keyed by getHostKey, with Path nodes built
 * from each URL path and created on first use. Beside the tree it keeps a referer index from
 * decoded URL to a weak reference of the transaction fetched there. That index lets a new
 * transaction be attached to the transaction its Referer header names. addTransaction indexes,
 * links and then places each transaction, and changes set the dirty flag.
 */
package com.xk72.charles.model;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.UrlDecoder;
import com.xk72.net.Location;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Session extends ModelNode {

    private static final long serialVersionUID = -3104330699800632259L;
    /**
     * Weak references leave indexed transactions collectable, and a cleared reference reads as no
     * referer. The field is transient, so a deserialized session has no index.
     */
    private transient Map<String, WeakReference<Transaction>> refererIndex;
    /**
     * This map must mirror the Host children: removeChild drops the key when a Host leaves, and
     * clear empties both.
     */
    private final Map<String, Host> hostsByName;
    private long whenCreated;
    private transient boolean dirty;

    public Session() {
        whenCreated = System.currentTimeMillis();
        hostsByName = new HashMap<String, Host>();
    }

    public synchronized void clear() {
        hostsByName.clear();
        if (refererIndex != null) {
            refererIndex.clear();
        }
        super.clear();
        setDirty(true);
    }

    public String toString() {
        return "Session";
    }

    public synchronized boolean removeChild(ModelNode modelNode) {
        final boolean removeChild = super.removeChild(modelNode);
        if (modelNode instanceof Host) {
            hostsByName.remove(Host.getHostKey((Host) modelNode));
        }
        return removeChild;
    }

    /**
     * The transaction is indexed before the lookup, so findReferer has to skip a match with
     * itself, as when a Referer equals the request's own URL. An HTML response is then unlinked
     * from its referer again.
     */
    public void addTransaction(Transaction transaction) {
        addAsReferer(transaction);
        Transaction referer = findReferer(transaction);
        if (referer != null) {
            addToReferer(transaction, referer);
        }
        maybeRemoveFromReferer(transaction);
        addToModel(transaction);
    }

    public void addEditableTransaction(EditableTransaction editableTransaction) {
        final Path editableTransactionPath = makePathFor(editableTransaction.getSource());
        editableTransactionPath.addChild(editableTransaction);
        setDirty(true);
    }

    public void addSession(Session session) {
        this.addNodes(session.getChildren());
    }

    /**
     * Iterates a copy because remove() detaches nodes from the list being walked. Each Transaction
     * is taken out of its old tree and re-added through addTransaction; any other node is only
     * descended into.
     */
    private void addNodes(List<ModelNode> modelNodes) {
        final ArrayList<ModelNode> copy = new ArrayList<ModelNode>(modelNodes);
        for (Iterator<ModelNode> iterator = copy.iterator(); iterator.hasNext(); ) {
            ModelNode modelNode = iterator.next();
            if (modelNode instanceof Transaction) {
                modelNode.remove();
                addTransaction((Transaction) modelNode);
            } else {
                addNodes(modelNode.getChildren());
            }
        }
    }

    /**
     * Only HTTP transactions are indexed. The map is created under the session lock and written
     * under its own lock. A URL that fails to parse or decode is skipped, and a later transaction
     * with the same URL replaces the earlier entry.
     */
    void addAsReferer(Transaction transaction) {
        if (transaction.isHttp()) {
            Map<String, WeakReference<Transaction>> localRefererIndex;
            synchronized (this) {
                localRefererIndex = refererIndex;
                if (localRefererIndex == null) {
                    refererIndex = new HashMap<String, WeakReference<Transaction>>();
                    localRefererIndex = refererIndex;
                }
            }
            synchronized (localRefererIndex) {
                try {
                    localRefererIndex.put(UrlDecoder.decode(transaction.toURLWithPort().toString()), new WeakReference<Transaction>(transaction));
                } catch (IllegalArgumentException illegalArgument) {
                    // just swallow this
                } catch (MalformedURLException illegalArgument) {
                    // just swallow this
                }
            }
        }
    }

    void addToReferer(Transaction transaction, Transaction referer) {
        if (referer != null) {
            referer.addReferee(transaction);
            setDirty(true);
        }
    }

    Transaction findReferer(Transaction transaction) {
        if (transaction.getRequestHeader() != null) {
            String referer = transaction.getRequestHeader().get("Referer");
            Transaction refererInIndex = null;
            Map<String, WeakReference<Transaction>> localRefererIndex;
            synchronized (this) {
                localRefererIndex = refererIndex;
            }
            if (localRefererIndex != null) {
                synchronized (localRefererIndex) {
                    if (referer != null) {
                        try {
                            URL refererURL = new URL(referer);
                            if (refererURL.getFile() == null || refererURL.getFile().length() == 0) {
                                refererURL = new URL(referer + "/");
                            }
                            WeakReference<Transaction> refWeakReference = localRefererIndex.get(UrlDecoder.decode(URLNormalizer.withDefaultPort(refererURL).toString()));
                            refererInIndex = refWeakReference != null ? refWeakReference.get() : null;
                            if (refererInIndex == transaction) {
                                refererInIndex = null;
                            }
                        } catch (MalformedURLException elt) {
                            // probably an invalid referer request line.
                        } catch (IllegalArgumentException elt) {
                            // just swallow this;
                        }
                    }
                }
            }
            return refererInIndex;
        } else {
            return null;
        }
    }

    void maybeRemoveFromReferer(Transaction transaction) {
        if (transaction.getResponseHeader() != null) {
            String s;
            // Only a response whose base content type is exactly "text/html" is unlinked.
            if ((s = ContentHeaders.getBaseContentType(transaction.getResponseHeader())) != null && s.equals("text/html")) {
                Transaction referrer;
                if ((referrer = findReferer(transaction)) != null) {
                    referrer.removeReferee(transaction);
                }
            }
        }
    }

    protected Path makePathFor(Transaction transaction) {
        String hostName = Host.getHostKey(transaction);
        String transactionPathName = transaction.getPath();
        Map<String, Host> lhostsByName;
        synchronized (this) {
            lhostsByName = hostsByName;
        }
        Host host;
        synchronized (this) {
            // One Host per key, created on first use under the session's lock. Two callers
            // therefore cannot create duplicates.
            if ((host = lhostsByName.get(hostName)) == null) {
                final Host host1 = new Host();
                host = host1;
                Host host2 = host;
                host2.setProtocol(transaction.getProtocol());
                host2.setHostName(transaction.getHost());
                host2.setPort(transaction.getPort());
                host2.setActualPort(transaction.getActualPort());
                host2.setTunnel(transaction.getTunnel());
                final Session session = this;
                session.addHost(host2);
            }
        }
        // Path resolution locks only the Host, so transactions for different hosts do not block
        // each other while their paths are built.
        synchronized (host) {
            return resolvePath(host, transactionPathName);
        }
    }

    /**
     * For "/a/b/c.html" the tokens are "a", "b" and "c.htmlEND"; a and b are found or created, and
     * b is returned. For "/" the only token is "END", so the Host itself is returned.
     */
    private static Path resolvePath(Path p, String path) {
        // "END" stands in for the last segment, which names the resource rather than a directory
        StringTokenizer pathStringTokenizer = new StringTokenizer(path + "END", "/");
        Path targetPath = p;
        while (pathStringTokenizer.hasMoreTokens()) {
            String pathElement = pathStringTokenizer.nextToken();
            if (!pathStringTokenizer.hasMoreTokens()) {
                return targetPath;
            }
            Path nextPath = targetPath.getPathByName(pathElement);
            if (nextPath == null) {
                nextPath = new Path();
                nextPath.setPathName(pathElement);
                targetPath.addChild(nextPath);
            }
            targetPath = nextPath;
        }
        return targetPath;
    }

    protected void addToModel(Transaction transaction) {
        final Path transactionPath = makePathFor(transaction);
        transactionPath.addChild(transaction);
        setDirty(true);
    }

    /**
     * This is called only inside makePathFor's synchronized block, so the map entry and the child
     * are added together.
     */
    private void addHost(Host host) {
        hostsByName.put(Host.getHostKey(host), host);
        addChild(host);
    }

    public long getWhenCreated() {
        return whenCreated;
    }

    public void setWhenCreated(long l) {
        whenCreated = l;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Changes in this class set the flag to true, and nothing in this class sets it back to false.
     */
    public void setDirty(boolean b) {
        dirty = b;
    }

    public Location toLocation() {
        return null;
    }
}
