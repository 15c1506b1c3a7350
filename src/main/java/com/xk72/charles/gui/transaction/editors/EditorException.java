package com.xk72.charles.gui.transaction.editors;

/**
 * An edited value that cannot be taken.
 */
public class EditorException extends Exception {
    /**
     * The message says why the value cannot be taken.
     */
    public EditorException(String message) {
        super(message);
    }
}
