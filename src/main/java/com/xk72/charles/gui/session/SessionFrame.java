package com.xk72.charles.gui.session;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.gui.transaction.frames.EditableTransactionFrame;
import com.xk72.charles.gui.transaction.frames.ListViewFrame;
import com.xk72.charles.gui.transaction.frames.PathViewFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The frame of a session in the main window: the structure and sequence views of the session and,
 * under the selection, the panel that shows it. Each kind of selection has its own panel, made
 * when first needed.
 */
public class SessionFrame extends AbstractSessionFrame {
    /**
     * Null until the first view. Order matters, because the first panel that accepts a value shows
     * it.
     */
    private List<AbstractViewFrame> viewFrames;

    public SessionFrame(Session session, File file) {
        super(session, file);
    }

    public SessionFrame(Session session, String name) {
        super(session, name);
    }

    @Override
    protected void viewModelNode(ModelNode node) {
        view(node);
    }

    @Override
    protected void viewModelNodes(List<ModelNode> nodes) {
        // Several nodes go to the panels as one array, so a panel must accept an array as well as
        // a single node.
        view(nodes.toArray(new ModelNode[nodes.size()]));
    }

    private void view(Object value) {
        AbstractViewFrame viewFrame = viewFrameFor(value);
        // No panel accepts the value, so the viewer is cleared rather than left showing an older
        // selection.
        if (viewFrame == null) {
            clearViewer();
            return;
        }
        setCurrentViewPanel(viewFrame);
        viewFrame.update(value);
    }

    /**
     * The four panels are made together on first use and reused after that, one of each kind.
     */
    private AbstractViewFrame viewFrameFor(Object value) {
        if (viewFrames == null) {
            viewFrames = new ArrayList<AbstractViewFrame>();
            viewFrames.add(new TransactionViewFrame(this));
            viewFrames.add(new EditableTransactionFrame(this));
            viewFrames.add(new PathViewFrame(this));
            viewFrames.add(new ListViewFrame(this));
        }
        for (AbstractViewFrame viewFrame : viewFrames) {
            if (viewFrame.accepts(value)) {
                return viewFrame;
            }
        }
        return null;
    }

    /**
     * Selects the hit's transaction, then shows the hit in its panel.
     */
    @Override
    public void select(final ModelNodeHit hit) {
        super.select(hit);
        // Deferred until the superclass's selection has put up its panel. The hit is shown only if
        // that panel still holds the hit's node.
        SwingUtilities.invokeLater(() -> {
            AbstractViewFrame viewFrame = getCurrentViewPanel();
            if (viewFrame instanceof TransactionViewFrame && viewFrame.getValue() == hit.getNode()) {
                ((TransactionViewFrame) viewFrame).showHit(hit);
            }
        });
    }
}
