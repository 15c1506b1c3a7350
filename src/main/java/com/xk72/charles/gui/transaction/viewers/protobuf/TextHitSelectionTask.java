/*
 * Runnable queued by ProtobufTextViewer.showHit. It gives focus to the viewer's editor pane and
 * then selects the hit's range from start to end.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.find.ModelNodeHit;

final class TextHitSelectionTask implements Runnable {
    private ModelNodeHit hit;
    private ProtobufTextViewer viewer;

    TextHitSelectionTask(ProtobufTextViewer viewer, ModelNodeHit hit) {
        this.viewer = viewer;
        this.hit = hit;
    }

    @Override
    public final void run() {
        viewer.editor.getEditorPane().grabFocus();
        viewer.editor.getEditorPane().select(hit.getStart(), hit.getEnd());
    }
}
