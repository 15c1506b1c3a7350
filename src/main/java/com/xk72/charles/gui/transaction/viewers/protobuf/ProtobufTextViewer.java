/*
 * Shows decoded protobuf messages as text in an editor that is either editable or read-only.
 * buildView prints every decoded message with TextFormat into one string, separated by a fixed
 * marker line, and shows it in a ProtobufEditorPane. The diff viewer reuses formatMessages. Find
 * hits are shown by selecting their character range in the editor pane on the Swing event thread.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.DecodeResult;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.AbstractTextViewer;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.List;

import javax.swing.SwingUtilities;

public class ProtobufTextViewer extends AbstractProtobufViewer {
    /**
     * Ends with a newline so the next message's text starts on its own line.
     */
    private static String messageSeparator = ">--------------------------------next message--------------------------------<\n";
    protected AbstractTextViewer editor;

    public ProtobufTextViewer() {
        this(false);
    }

    protected ProtobufTextViewer(boolean readOnly) {
        this.editor = new ProtobufEditorPane(readOnly);
    }

    @Override
    public final String getName() {
        return "Protobuf Text";
    }

    @Override
    public final int getPriority() {
        return 110;
    }

    @Override
    protected TableColumns buildView(DecodeResult decodeResult, Transaction transaction) {
        return editor.showText(formatMessages(decodeResult.getMessages()));
    }

    protected static String formatMessages(List<Message> messages) {
        StringBuffer buf = new StringBuffer();
        // first suppresses the separator before the first message, so N messages get N-1
        // separators; an empty list gives an empty string.
        boolean first = true;
        for (Message m : messages) {
            try {
                if (!first) {
                    buf.append(messageSeparator);
                } else {
                    first = false;
                }
                TextFormat.print(m, buf);
            } catch (IOException ignore) {
                // printing into a StringBuffer does not fail
            }
        }
        return buf.toString();
    }

    @Override
    public final Integer getHitTabIndex(ModelNodeHit hit) {
        if (hit.getWhere() == 2 || hit.getWhere() == 8)
            return new Integer(0);
        return null;
    }

    @Override
    public final void showHit(ModelNodeHit hit) {
        // The selection is deferred with invokeLater so it runs on the event dispatch thread after
        // pending events.
        SwingUtilities.invokeLater(new TextHitSelectionTask(this, hit));
    }

    @Override
    public final void addMouseListener(MouseListener listener) {
        // Listeners go onto the inner editor pane, where the mouse events actually arrive.
        editor.getEditorPane().addMouseListener(listener);
    }

}
