package com.xk72.lib;

/**
 * The parent element's text so far, kept while a child element is read.
 */
final class ElementState {
    /**
     * Holds the buffer itself, not a copy, so text added to it later shows here.
     */
    final StringBuffer text;
    final boolean pendingSpace;

    ElementState(StringBuffer text, boolean pendingSpace) {
        this.text = text;
        this.pendingSpace = pendingSpace;
    }
}
