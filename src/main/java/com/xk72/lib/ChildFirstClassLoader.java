/*
 * Class loader built from an existing URLClassLoader's URLs but parented to that loader's own
 * parent. Classes on those URLs are therefore defined again in a separate namespace, and lookups
 * try these URLs before the parent chain.
 */
package com.xk72.lib;

import java.net.URL;
import java.net.URLClassLoader;

public final class ChildFirstClassLoader extends URLClassLoader {
    public ChildFirstClassLoader(URLClassLoader parent) {
        super(parent.getURLs(), parent.getParent());
    }

    protected final synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class cls = super.findLoadedClass(name);
        if (cls == null) {
            try {
                // A class defined here is recorded, so the super.loadClass call below finds it
                // through findLoadedClass before asking the parent. Names absent from these URLs
                // fall through to normal parent delegation.
                cls = findClass(name);
            } catch (ClassNotFoundException e) {
                // ignore
            }
        }
        return super.loadClass(name, resolve);
    }

    public final URL getResource(String name) {
        // Looks on this loader's own URLs first and falls back to the usual parent-first lookup
        // only when nothing is found.
        URL url = super.findResource(name);
        if (url != null)
            return url;
        return super.getResource(name);
    }
}
