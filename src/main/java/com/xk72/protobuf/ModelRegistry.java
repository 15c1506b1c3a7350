/*
 * Process-wide singleton, created in a static initializer, that builds a MessageReader for the
 * "Unknown" type from a "Model.desc" resource next to this class. It also loads DescriptorPools
 * from URIs through a ResourceCache that parses fetched streams with DescriptorSetParser. load
 * splits a space-separated list of URIs, fetches each set through the cache and merges them into
 * one pool.
 */
package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.xk72.util.ExpiryPolicy;
import com.xk72.util.ResourceCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

// Loads descriptor pools from file descriptor sets, caching the loaded sets.
public class ModelRegistry {

    private static final ModelRegistry INSTANCE;

    public static ModelRegistry getInstance() {
        return INSTANCE;
    }

    private final ResourceCache<DescriptorProtos.FileDescriptorSet, Descriptors.DescriptorValidationException> cache;
    private MessageReader reader;

    static {
        // Any failure while loading the bundled descriptor is wrapped in RuntimeException, which
        // makes class initialization fail.
        try {
            INSTANCE = new ModelRegistry();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private ModelRegistry() throws IOException, Descriptors.DescriptorValidationException, NoSuchMessageTypeException {
        this.cache = new ResourceCache<DescriptorProtos.FileDescriptorSet, Descriptors.DescriptorValidationException>(new ExpiryPolicy(), new DescriptorSetParser(this));
        // The resource name is resolved relative to this class's package.
        InputStream inputStream = ModelRegistry.class.getResourceAsStream("Model" + ".desc");
        try {
            DescriptorProtos.FileDescriptorSet set = DescriptorProtos.FileDescriptorSet.parseFrom(inputStream);
            DescriptorPool descriptorPool = new DescriptorPool(set);
            // Throws NoSuchMessageTypeException unless the bundled set has a type whose full name
            // is exactly "Unknown".
            this.reader = descriptorPool.getParser("Unknown");
        } finally {
            inputStream.close();
        }
    }

    public final void clearCache() {
        this.cache.clear();
    }

    public final MessageReader getReader() {
        return this.reader;
    }

    /**
     * useCache and heuristicTTL are passed to the cache for every URI; sets keep the URI order, so
     * when two sets contain the same file name, the later URI's copy wins in DescriptorPool.
     */
    public final DescriptorPool load(boolean useCache, long heuristicTTL, String uri)
            throws IOException, URISyntaxException, Descriptors.DescriptorValidationException {
        URI[] uris = parseUris(uri);
        DescriptorProtos.FileDescriptorSet[] sets = new DescriptorProtos.FileDescriptorSet[uris.length];
        for (int i = 0; i < sets.length; ++i) {
            sets[i] = this.cache.get(uris[i], useCache, heuristicTTL);
        }
        return new DescriptorPool(sets);
    }

    private static URI[] parseUris(String uri) throws URISyntaxException {
        // The outer ends are trimmed and the text is split on single spaces, so "file:a.desc
        // file:b.desc" gives two URIs; any piece that is not a valid URI raises
        // URISyntaxException.
        String[] pieces = uri.trim().split(" ");
        URI[] uris = new URI[pieces.length];
        for (int i = 0; i < uris.length; ++i) {
            uris[i] = new URI(pieces[i].trim());
        }
        return uris;
    }
}
