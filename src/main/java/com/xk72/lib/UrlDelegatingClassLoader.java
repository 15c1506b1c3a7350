package com.xk72.lib;

import java.net.URLClassLoader;

/**
 * Loads the classes on a URLClassLoader's path afresh, delegating to that loader's parent first,
 * so code run through it gets its own copies of those classes and their static state.
 */
public final class UrlDelegatingClassLoader extends URLClassLoader {
    public UrlDelegatingClassLoader(URLClassLoader loader) {
        // Same URLs and same parent, so any class the parent cannot find is defined again by this
        // loader.
        super(loader.getURLs(), loader.getParent());
    }
}
