package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.transaction.editors.EditorException;

/**
 * A viewer tree node whose value can be edited in place.
 */
public interface EditableNode {
    /**
     * Throws EditorException when the value cannot be taken, as AttachmentContent does for null.
     */
    void setValue(Object value) throws EditorException;
}
