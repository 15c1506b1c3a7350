package com.xk72.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Caches resources loaded from URIs, parsed by a StreamParser into T, until the ExpiryPolicy
 * says they are stale. Also holds the file helpers the program uses to copy and unpack files.
 */
public final class ResourceCache<T, E extends Exception> {

    private final ExpiryPolicy expiryPolicy;
    private final StreamParser parser;
    /**
     * Entries are only replaced or cleared, never dropped on expiry; a stale one stays until the
     * next get for that URI.
     */
    private final Map<URI, Entry<T>> entries = new HashMap<URI, Entry<T>>();

    public ResourceCache(ExpiryPolicy expiryPolicy, StreamParser parser) {
        this.expiryPolicy = expiryPolicy;
        this.parser = parser;
    }

    /**
     * Without useCache the resource is always loaded again; the fresh result still replaces the
     * cached one.
     */
    @SuppressWarnings("unchecked")
    public synchronized T get(URI uri, boolean useCache, long heuristicTTL) throws IOException, E {
        Entry<T> entry = entries.get(uri);
        if (useCache && entry != null && !expiryPolicy.isExpired(entry.expiryTime)) {
            return entry.value;
        }
        // This load runs under the cache lock, so other gets and clear wait for it.
        URLConnection connection = uri.toURL().openConnection();
        T value;
        try (InputStream in = connection.getInputStream()) {
            // The parser returns Object and this cast is unchecked, so a wrong type fails only
            // where the caller uses T.
            value = (T) parser.parse(in);
        }
        // If loading or parsing throws, this line is skipped and the old entry stays.
        entries.put(uri, new Entry<T>(value, expiryPolicy.expiryTime(connection, heuristicTTL)));
        return value;
    }

    public synchronized void clear() {
        entries.clear();
    }

    public static void copy(File from, File to) throws IOException {
        // An existing target file is overwritten.
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Unpacks a zip stream into dir. Entries that would land outside dir are refused.
     */
    public static void extract(InputStream zip, File dir) throws IOException {
        if (zip == null) {
            throw new IOException("Missing archive");
        }
        // The root is made absolute and normalized so that the startsWith check compares like
        // paths.
        Path root = dir.toPath().toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(zip)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Example: "../x" normalizes to a sibling of root and is refused.
                Path target = root.resolve(entry.getName()).normalize();
                // Path.startsWith compares whole name elements, so a target /d/ab is not inside a
                // root /d/a.
                if (!target.startsWith(root)) {
                    throw new IOException("Archive entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // Files may come without their directory entries, so the parents are created
                    // first.
                    Files.createDirectories(target.getParent());
                    // Copying from the ZipInputStream reads only the current entry's bytes.
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static final class Entry<T> {
        final T value;
        final long expiryTime;

        Entry(T value, long expiryTime) {
            this.value = value;
            this.expiryTime = expiryTime;
        }
    }
}
