/*
 * Text editor for protobuf output. It leaves configureEditor as a no-op and, in prepareEditor,
 * applies the editor font chosen for the application/x-protobuf type; the superclass's second flag
 * is always false.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.transaction.viewers.AbstractTextViewer;

import javax.swing.JEditorPane;

final class ProtobufEditorPane extends AbstractTextViewer {
    public ProtobufEditorPane(boolean readOnly) {
        super(readOnly, false);
    }

    @Override
    protected final void configureEditor(JEditorPane editorPane) {
        //noop
    }

    @Override
    protected final void prepareEditor(JEditorPane editorPane) {
        FontUtils.applyEditorFont(editorPane, "application/x-protobuf");
    }
}
