package com.xk72.charles.gui.transaction.viewers.gen;

/**
 * The read-only JavaScript viewer of the response lists.
 */
public final class JavaScriptBodyViewer extends JavaScriptBodyViewer2 {
}
