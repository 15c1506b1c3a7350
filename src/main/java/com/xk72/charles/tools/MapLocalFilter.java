package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.net.CertificateMatcher;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Answers matching requests from local files: the request is sent to the local file server in
 * place of the remote one, and its own address is put back once the answer has come, so the
 * session shows the location that was asked for.
 */
final class MapLocalFilter extends ProxyAdapter implements CharlesToolFilter {

    /**
     * One server is shared by every filter. It is created on first use and never replaced.
     */
    private static LocalFileServer server;

    private List<MapLocalTool$MapLocalConfiguration$MapLocalMapping> mappings = new ArrayList<MapLocalTool$MapLocalConfiguration$MapLocalMapping>();

    /**
     * Keeps only enabled mappings that have both a source and a destination.
     */
    public void update(Configuration config) {
        // Built in a new list and then swapped in whole, so the list being searched for a request
        // is never changed in place.
        List<MapLocalTool$MapLocalConfiguration$MapLocalMapping> _mappings = new ArrayList<MapLocalTool$MapLocalConfiguration$MapLocalMapping>();
        for (MapLocalTool$MapLocalConfiguration$MapLocalMapping mapping : ((MapLocalTool$MapLocalConfiguration) config).getMappings()) {
            if (mapping.isEnabled() && mapping.getSourceLocation() != null && mapping.getDest() != null) {
                _mappings.add(mapping);
            }
        }
        this.mappings = _mappings;
    }

    /**
     * Synchronized, so requests arriving together at first use create only one server.
     */
    private static synchronized LocalFileServer getServer() throws IOException {
        if (server == null) {
            server = new LocalFileServer();
        }
        return server;
    }

    /**
     * A folder is looked into by what the source's trailing wildcard covers, or else by the name
     * at the end of the request path; a folder found that way gives its index.html.
     */
    static File localFile(MapLocalTool$MapLocalConfiguration$MapLocalMapping mapping, String path) {
        // A destination that is a plain file answers every request the mapping matches.
        File file = new File(mapping.getDest());
        if (file.isDirectory()) {
            String rest = CertificateMatcher.remainingPath(mapping.getSourceLocation(), CertificateMatcher.pathPattern(mapping.getSourceLocation()), path);
            // With no wildcard remainder, /img/logo.png looks up logo.png in the folder. A path
            // ending in "/" gives an empty name.
            file = new File(file, rest != null ? rest : path.substring(path.lastIndexOf('/') + 1));
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
        }
        return file;
    }

    public void receivedRequestURL(ProxyEvent e) {
        MapLocalTool$MapLocalConfiguration$MapLocalMapping mapping = CertificateMatcher.findMatch(e.toLocation(), mappings);
        if (mapping != null) {
            File file = localFile(mapping, e.getPath());
            try {
                LocalFileServer localServer = getServer();
                // The original protocol, host, port, default port and file are kept in that order,
                // keyed by this filter, for receivedResponseHeader to put back.
                e.setAttribute(this, new String[] { e.getProtocol(), e.getHost(), String.valueOf(e.getPort()), String.valueOf(e.getDefaultPort()), e.getFile() });
                e.addToListAttribute(ProxyEvent.NOTES_ATTRIBUTE, "Mapped to local file: " + file);
                // The local server speaks plain HTTP, so the protocol and its default port change
                // together.
                e.setProtocol("http");
                e.setDefaultPort(80);
                e.setHost("127.0.0.1");
                e.setPort(localServer.getPort());
                e.setRemoteAddress(null);
                e.setRemotePort(0);
                // Each request gets its own one-time path, so the local server answers with the
                // file chosen here.
                e.setFile(localServer.serve(file));
            } catch (IOException ioe) {
                // getServer is the first call in the block, so when it fails the request is left
                // untouched and goes to its own address.
                MapLocalTool.LOG.log(Level.SEVERE, "Map Local failed for \"" + e + "\": " + ioe);
            }
        }
    }

    public void receivedResponseHeader(ProxyEvent e) {
        String[] original = (String[]) e.getAttribute(this);
        // Only requests this filter mapped carry the attribute. All others pass through unchanged.
        if (original != null) {
            e.setProtocol(original[0]);
            e.setHost(original[1]);
            e.setPort(Integer.parseInt(original[2]));
            e.setDefaultPort(Integer.parseInt(original[3]));
            e.setFile(original[4]);
        }
    }

    /**
     * Order 11, just after MapFilter, so a location mapped remotely can still be mapped locally.
     */
    public int getOrder() {
        return 11;
    }

}
