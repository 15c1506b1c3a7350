package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.lib.BaseViewer;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayOutputStream;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The body of a side in hex, sixteen bytes a line; applying an edit reads the hex digits back
 * into bytes, whatever space separates them.
 */
public final class RawBodyEditor extends BaseViewer implements DocumentListener {

    private final JTextArea textArea = new ScrollControlledTextArea();
    private Transaction transaction;
    private int side;
    private boolean dirty;

    public RawBodyEditor() {
        FontUtils.applyFont(textArea);
        textArea.getDocument().addDocumentListener(this);
    }

    @Override
    public String getTitle() {
        return "Hex";
    }

    @Override
    public boolean acceptsTransaction(Transaction transaction, int side) {
        return true;
    }

    @Override
    public TableColumns showTransaction(Transaction transaction, int side) {
        this.transaction = transaction;
        this.side = side;
        byte[] body = getBody(transaction, side);
        StringBuilder text = new StringBuilder();
        for (int i = 0; body != null && i < body.length; i++) {
            text.append(String.format("%02x", body[i] & 0xff));
            text.append(i % 16 == 15 ? '\n' : ' ');
        }
        textArea.setText(text.toString().trim());
        textArea.setCaretPosition(0);
        dirty = false;
        return new TableColumns(textArea);
    }

    @Override
    public void clear() {
        super.clear();
        transaction = null;
    }

    @Override
    public boolean applyChanges() {
        if (!super.applyChanges())
            return false;
        if (transaction != null && dirty) {
            String hex = textArea.getText().replaceAll("\\s", "");
            if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
                CharlesContext.getInstance().error("The body is not valid hex: pairs of digits 0-9 and a-f are expected.");
                return false;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < hex.length(); i += 2)
                body.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            setBody(transaction, side, body.toByteArray());
            dirty = false;
        }
        return true;
    }

    public void insertUpdate(DocumentEvent e) {
        dirty = true;
    }

    public void removeUpdate(DocumentEvent e) {
        dirty = true;
    }

    public void changedUpdate(DocumentEvent e) {
        dirty = true;
    }
}
